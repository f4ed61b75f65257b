/*
 * Markdown block holding one paragraph's text as a single string.
 */
package app.chat.ui

data class Paragraph(val text: String) : MarkdownBlock()
