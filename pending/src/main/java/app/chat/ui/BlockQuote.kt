package app.chat.ui

/**
 * A blockquote markdown block. Two instances are equal when their text matches.
 */
data class Blockquote(val text: String) : MarkdownBlock()
