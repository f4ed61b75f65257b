/*
 * Serializable entity carried inside an access-check reply; both fields default to empty strings.
 */
package com.lorlarix.osbot.access.model

import kotlinx.serialization.Serializable

@Serializable
data class AccessEntity(
    val mid: String = "",
    val deviceModel: String = ""
)
