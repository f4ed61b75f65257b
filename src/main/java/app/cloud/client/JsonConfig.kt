/*
 * Shared JSON settings: unknown keys are ignored and default values still encoded.
 */
package app.cloud.client

import kotlinx.serialization.json.Json

internal object JsonConfig {

    val DEFAULT_JSON = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}
