/*
 * UI state carrying an error message, printed as Error(message=...).
 */
package com.lorlarix.osbot.ui.settings

data class ErrorState2(
    val message: String
) : UiState() {
    override fun toString(): String = "Error(message=$message)"
}
