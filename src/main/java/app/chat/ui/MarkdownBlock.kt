package app.chat.ui

/** A block of parsed markdown: the parser's output, drawn by [Markdown]. */
abstract class MarkdownBlock
