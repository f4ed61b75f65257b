package com.lorlarix.osbot.tools.nornedex.engine

import kotlinx.serialization.Serializable

/** Written from CallConversationEngine.CallManagementResult, its one user, which only serializes it. */
class ContactCache {
    @Serializable
    class ParsedCall
}
