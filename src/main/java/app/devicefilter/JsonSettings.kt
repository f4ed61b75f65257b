/*
 * Shared Json setup: unknown input keys are ignored and null properties are not written.
 */
package app.devicefilter

import kotlinx.serialization.json.Json

val JsonSettings = Json { ignoreUnknownKeys = true; explicitNulls = false }
