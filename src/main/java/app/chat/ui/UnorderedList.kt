package app.chat.ui

/**
 * A markdown bullet list: each item has its text and nested blocks.
 */
data class UnorderedList(val items: List<ListItem>) : MarkdownBlock()
