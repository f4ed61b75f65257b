/*
 * Serializable base64-encoded audio payload whose MIME type defaults to audio/mpeg.
 */
package com.lorlarix.osbot.agent.model

import kotlinx.serialization.Serializable

@Serializable
data class AudioContent(
    val base64Data: String,
    val mimeType: String = "audio/mpeg"
)
