/*
 * Defines the serializable shapes of a call-management result held by an engine built around an
 * LLM client: filtered parsed calls, a summary, contact updates and actions.
 */
package com.lorlarix.osbot.tools.nornedex.engine

import app.openai.LlmClient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class CallConversationEngine(
    private val modelClient: LlmClient
) {

    /**
     * Tool fields are optional, so an action may be plain text; JSON keys are tool_name and
     * tool_args.
     */
    @Serializable
    data class CallActionItem(
        val description: String,
        @SerialName("tool_name") val toolName: String? = null,
        @SerialName("tool_args") val toolArgs: String? = null
    )

    @Serializable
    data class CallManagementResult(
        val filtered: List<ContactCache.ParsedCall>,
        val summary: String,
        val contactUpdates: List<ContactUpdate>,
        val actions: List<CallActionItem>
    )

    /**
     * Only name is required; role and relation default to null when missing.
     */
    @Serializable
    data class ContactUpdate(
        val name: String,
        val role: String? = null,
        val relation: String? = null
    )
}
