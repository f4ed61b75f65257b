/*
 * A stream event carrying one chunk of generated answer text.
 */
package llm.client

data class TextDeltaEvent(val text: String) : StreamEvent() {
    override fun toString(): String = "TextDelta(text=$text)"
}
