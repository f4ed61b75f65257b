package app.chat.ui

/** 列表项：文本及其子项 */
data class ListItem(val text: String, val children: List<MarkdownBlock>)
