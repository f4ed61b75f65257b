package app.chat.ui

/**
 * A markdown bullet list, with one string per item.
 */
data class UnorderedList(val items: List<String>) : MarkdownBlock()
