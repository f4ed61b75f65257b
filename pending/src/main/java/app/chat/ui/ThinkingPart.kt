/*
 * MessagePart variant that holds a piece of thinking content as one string.
 */
package app.chat.ui

data class Thinking(val content: String) : MessagePart()
