package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * Mi IoT spec action.
 */
@Serializable
data class MIoTSpecAction(
    val iid: Int,
    val name: String,
    val type: String,
    val description: String,
    val descriptionTrans: String = "",
    val inParams: List<MIoTSpecProperty> = emptyList(),
    val outParams: List<MIoTSpecProperty> = emptyList(),

    var typeLevel: MIoTSpecTypeLevel = MIoTSpecTypeLevel.UNKNOWN,
    var proprietary: Boolean = false,
    var needFilter: Boolean = false,
)
