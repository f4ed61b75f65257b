/*
 * Immutable value holder with fourteen fields; error is the only nullable one, so every other
 * field must be supplied.
 */
package app.ixnetra.serializers

data class MiJiaAssistantChunk(
    val code: Int,
    val isClose: Boolean,
    val answerEnd: Boolean,
    val strategy: Int,
    val questionId: String,
    val answerId: String,
    val reasoningChunk: String,
    val answerChunk: String,
    val sessionId: String,
    val sessionTime: Long,
    val memory: String,
    val answer: String,
    val reasoning: String,
    val error: String?,
)
