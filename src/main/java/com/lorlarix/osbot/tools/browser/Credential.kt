/*
 * Holds a username and password pair that kotlinx.serialization can encode and decode.
 */
package com.lorlarix.osbot.tools.browser

import kotlinx.serialization.Serializable

@Serializable
data class Credential(val username: String, val password: String)
