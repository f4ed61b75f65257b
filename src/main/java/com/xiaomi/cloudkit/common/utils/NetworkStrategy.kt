/*
 * Maps a stored integer to the network condition a task may run under.
 */
package com.xiaomi.cloudkit.common.utils

enum class NetworkStrategy(val value: Int) {
    /**
     * 任意网络
     */
    ALL_NETWORK(0),
    /**
     * 仅WIFI
     */
    WIFI_ONLY(1);

    companion object {
        /**
         * Any unknown integer falls back to ALL_NETWORK.
         */
        fun fromValue(value: Int): NetworkStrategy = entries.find{
            it.value == value
        } ?:ALL_NETWORK
    }
}
