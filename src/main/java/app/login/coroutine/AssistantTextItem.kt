/*
 * A labeled item holding one text string; its type alone separates it from UserTextItem.
 */
package app.login.coroutine

class AssistantTextItem(id: String, val text: String) : LabeledItem(id)
