package com.lorlarix.osbot.ui.settings

// Edit request for a saved credential entry
data class EditState(
    val domain: String,
    val username: String,
    val password: String,
    val isNew: Boolean
)
