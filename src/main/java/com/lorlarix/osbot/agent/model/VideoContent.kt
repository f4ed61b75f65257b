/*
 * Serializable base64 video payload; the MIME type defaults to video/mp4 and fps to 1.
 */
package com.lorlarix.osbot.agent.model

import kotlinx.serialization.Serializable

@Serializable
data class VideoContent(
    val base64Data: String,
    val mimeType: String = "video/mp4",
    val fps: Int = 1
)
