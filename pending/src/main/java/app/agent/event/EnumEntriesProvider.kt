/*
 * Holds two lambdas that, when invoked, pass an enum's qualified serial name and its values() to
 * SerializationHelper.createEnumEntries; each call rebuilds the result.
 */
package app.agent.event

import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.agent.model.ToolStatus
import se.SerializationHelper

object EnumEntriesProvider {
    val messageRoleEntries = {
        SerializationHelper.createEnumEntries(
            "com.lorlarix.osbot.agent.model.MessageRole",
            MessageRole.values()
        )
    }

    val toolStatusEntries = {
        SerializationHelper.createEnumEntries(
            "com.lorlarix.osbot.agent.model.ToolStatus",
            ToolStatus.values()
        )
    }
}
