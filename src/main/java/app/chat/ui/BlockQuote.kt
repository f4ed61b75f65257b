/*
 * Markdown block that holds the text of a quote.
 */
package app.chat.ui

data class BlockQuote(val text: String) : MarkdownBlock()
