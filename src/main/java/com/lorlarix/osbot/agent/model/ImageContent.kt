/*
 * Serializable base64-encoded image payload; MIME type defaults to image/jpeg, and width and
 * height default to zero.
 */
package com.lorlarix.osbot.agent.model

import kotlinx.serialization.Serializable

@Serializable
data class ImageContent(
    val base64Data: String,
    val mimeType: String = "image/jpeg",
    val width: Int = 0,
    val height: Int = 0
)
