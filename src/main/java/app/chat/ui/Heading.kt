/*
 * Markdown block that holds heading text and its level.
 */
package app.chat.ui

data class Heading(val level: Int, val text: String) : MarkdownBlock()
