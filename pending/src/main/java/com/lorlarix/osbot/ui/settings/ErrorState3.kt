/*
 * Error variant of SpecSwitchContent holding a message; toString prints Error(message=...).
 */
package com.lorlarix.osbot.ui.settings

data class ErrorState3(val message: String) : SpecSwitchContent() {
    override fun toString(): String = "Error(message=$message)"
}
