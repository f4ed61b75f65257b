/*
 * Holds a serializable numeric range of min, max and step.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MIoTSpecValueRange(
    val min: Double,
    val max: Double,
    val step: Double
) {
    override fun toString(): String {
        // Yields e.g. [0.0, 100.0, 1.0] for min 0, max 100, step 1.
        return "[$min, $max, $step]"
    }
}
