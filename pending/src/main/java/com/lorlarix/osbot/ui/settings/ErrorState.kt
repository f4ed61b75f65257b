/*
 * Holds a save-failure message as a SaveStatus variant with its own toString.
 */
package com.lorlarix.osbot.ui.settings

/** 保存失败状态，携带错误信息。 */
data class ErrorState(val message: String) : SaveStatus() {
    override fun toString(): String = "Error(message=$message)"
}
