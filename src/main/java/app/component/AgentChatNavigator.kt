/*
 * Returns a callback that navigates to the chat screen for an agent and conversation, adding the
 * agent name as a query parameter only when the name is non-empty.
 */
package app.component

import androidx.navigation.NavController

/**
 * URLEncoder writes spaces as '+', so each '+' is swapped for %20. For example, "My Bot" becomes
 * "My%20Bot". A literal '+' in the name is already encoded as %2B, so the swap leaves it alone.
 */
object AgentChatNavigator {

    /**
     * 导航到智能体聊天页面
     */
    fun run(navController: NavController): (String, String, String) -> Unit = { agentId: String, conversationId: String, agentName: String ->
        val route = "agent_chat/$agentId/$conversationId"
        val finalRoute =
            if (agentName.isNotEmpty())
                route + "?agentName=" + java.net.URLEncoder.encode(
                    agentName,
                    "UTF-8"
                ).replace("+", "%20") else route
        navController.navigate(finalRoute)
    }
}
