/*
 * Same shape as AssistantTextItem: a labeled item with one text string.
 */
package app.login.coroutine

class UserTextItem(id: String, val text: String) : LabeledItem(id)
