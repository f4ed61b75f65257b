/*
 * Markdown block that holds a code snippet and its language label.
 */
package app.chat.ui

data class CodeBlock(val language: String, val code: String) : MarkdownBlock()
