/*
 * Holds a call's optional brief and detailed summaries plus its action items.
 */
package app.daldelix

import com.lorlarix.osbot.tools.nornedex.engine.CallConversationEngine

data class PostCallReport(
    val briefSummary: String?,
    val detailedSummary: String?,
    val actionItems: List<CallConversationEngine.CallActionItem>
)
