/*
 * Holds a serializable manual scene's identifier, name and boolean state; toString repeats the
 * data-class default format.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

@Serializable
data class McpMIoTManualScene(
    val sceneId: String,
    val sceneName: String,
    val state: Boolean
) {
    override fun toString(): String {
        return "McpMIoTManualScene(sceneId=$sceneId, sceneName=$sceneName, state=$state)"
    }
}
