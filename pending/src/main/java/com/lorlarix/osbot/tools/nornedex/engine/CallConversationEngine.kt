package com.lorlarix.osbot.tools.nornedex.engine

import kotlinx.serialization.Serializable

class CallConversationEngine(
    private val modelClient: ModelClient
) {

    /**
     * Tool fields default to null, so an action can carry only a description.
     */
    @Serializable
    data class CallActionItem(
        val description: String,
        val toolName: String? = null,
        val toolArgs: String? = null
    )

    /**
     * Serializing this requires ContactCache.ParsedCall to be serializable as well.
     */
    @Serializable
    data class CallManagementResult(
        val filtered: List<ContactCache.ParsedCall>,
        val summary: String,
        val contactUpdates: List<ContactUpdate>,
        val actions: List<CallActionItem>
    )

    @Serializable
    data class ContactUpdate(
        val name: String,
        val role: String? = null,
        val relation: String? = null
    )
}
