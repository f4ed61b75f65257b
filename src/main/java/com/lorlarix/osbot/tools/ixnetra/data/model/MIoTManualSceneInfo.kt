/*
 * Describes a manual scene for kotlinx serialization; the five fields from roomId onward are
 * optional and become null when absent.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MIoTManualSceneInfo(
    val sceneId: String,
    val sceneName: String,
    val uid: String,
    val updateTs: Int,
    val homeId: String,
    val roomId: String? = null,
    val icon: String? = null,
    val enable: Boolean? = null,
    val dids: List<String>? = null,
    val pdIds: List<Int>? = null
)
