/*
 * User message for a conversation; images and metadata default to empty, not null.
 */
package app.agent.event

import com.lorlarix.osbot.agent.model.ImageContent

data class UserInput(
    val text: String,
    val conversationId: String,
    val images: List<ImageContent> = emptyList(),
    val metadata: Map<String, String> = emptyMap()
)
