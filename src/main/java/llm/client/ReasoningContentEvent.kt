/*
 * A stream event carrying one chunk of reasoning text.
 */
package llm.client

/**
 * 推理内容增量（思考过程），流式逐块输出。
 */
data class ReasoningContentEvent(val text: String) : StreamEvent() {
    override fun toString(): String = "ReasoningContent(text=$text)"
}
