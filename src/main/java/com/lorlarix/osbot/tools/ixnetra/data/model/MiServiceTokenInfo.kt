/*
 * Serializable record holding a service token, ssecurity and the user ids.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * When userId is not given, it falls back to cUserId.
 */
@Serializable
data class MiServiceTokenInfo(
    val serviceToken: String,
    val ssecurity: String,
    val cUserId: String,
    val userId: String = cUserId,
    val passToken: String = "",
)
