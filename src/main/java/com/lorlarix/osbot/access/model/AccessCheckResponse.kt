/*
 * Serializable access-check reply whose fields all have defaults, so JSON with absent keys still
 * decodes.
 */
package com.lorlarix.osbot.access.model

import kotlinx.serialization.Serializable

@Serializable
data class AccessCheckResponse(
    val time: Long = 0,
    val status: Int = 0,
    val message: String = "",
    val entity: AccessEntity? = null
) {
    /**
     * Access counts as granted only when status is exactly 200.
     */
    val isGranted: Boolean get() = status == 200
}
