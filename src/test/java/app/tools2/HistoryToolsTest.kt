/*
 * Stores messages through MessageRepository in the Room database from AgentCore, then calls
 * search_history and load_message through a ToolHarness and compares their full text output.
 * Expected timestamps are formatted with the same patterns and default locale as the tools use,
 * from one captured "now". Minutes appear in search results and seconds in loaded messages.
 */
package app.tools2

import app.agent2.MessageRepository
import app.conversation.AgentCore
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.tools.web.BuiltinTools
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** search_history finds stored messages and load_message opens one with its neighbours, over Room. */
@RunWith(RobolectricTestRunner::class)
class HistoryToolsTest {
    private val db = AgentCore.database(RuntimeEnvironment.getApplication())
    private val repository = MessageRepository(db.conversationDao(), db.messageDao())
    private val tools = ToolHarness(BuiltinTools(repository), LoadMessageTool(repository))
    /**
     * Captured once, so stored timestamps and expected strings use the same base.
     */
    private val now = System.currentTimeMillis()
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86_400_000.
     */
    private val day = 24 * 60 * 60 * 1000L

    private fun at(time: Long, pattern: String) = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    @Test
    fun searchHistoryFindsRecentMatchesAndLoadMessageShowsTheirContext() {
        runBlocking {
            repository.saveMessages(listOf(
                Message("m1", MessageRole.USER, "Where did I park the car?", timestamp = now - 3000),
                Message("m2", MessageRole.ASSISTANT, "On level 2 of the PARKING garage.", timestamp = now - 2000),
                Message("m3", MessageRole.USER, "Thanks!", timestamp = now - 1000),
            ), "c1")
            // Stored 40 days back in another conversation, outside the default search window but
            // inside a 60-day one.
            repository.saveMessage(Message("old", MessageRole.USER, "parking ticket", timestamp = now - 40 * day), "c0")
        }

        // Matching ignores case, so "PARKING" matches "park". Results are newest first, with m2
        // before m1. The 40-day-old message is left out by the default 30-day window.
        assertEquals(
            "Found 2 message(s) matching \"park\":\n\n" +
                "--- [ASSISTANT] ${at(now - 2000, "yyyy-MM-dd HH:mm")} | id: m2 ---\nOn level 2 of the PARKING garage.\n\n" +
                "--- [USER] ${at(now - 3000, "yyyy-MM-dd HH:mm")} | id: m1 ---\nWhere did I park the car?",
            tools.text("search_history", """{"query": "park"}"""),
        )
        // With days 60, the old message also matches, but limit 1 caps the result at one message.
        assertEquals("Found 1 message(s) matching \"park\":", tools.text("search_history", """{"query": "park", "days": 60, "limit": 1}""").lines()[0])
        assertEquals("No messages found matching \"zebra\" in the last 30 days.", tools.text("search_history", """{"query": "zebra"}"""))

        // Without context, only the requested message is shown, with a seconds-precision
        // timestamp.
        assertEquals(
            "--- [ASSISTANT] ${at(now - 2000, "yyyy-MM-dd HH:mm:ss")} | id: m2 ---\nOn level 2 of the PARKING garage.",
            tools.text("load_message", """{"message_id": "m2"}"""),
        )
        // Context 1 adds one neighbour on each side, in time order. The header counts 3 in total,
        // and "<<<" marks the requested message.
        assertEquals(
            "Message with 1 context messages (3 total):\n\n" +
                "--- [USER] ${at(now - 3000, "yyyy-MM-dd HH:mm:ss")} | id: m1 ---\nWhere did I park the car?\n\n" +
                "--- [ASSISTANT] ${at(now - 2000, "yyyy-MM-dd HH:mm:ss")} | id: m2 <<< ---\nOn level 2 of the PARKING garage.\n\n" +
                "--- [USER] ${at(now - 1000, "yyyy-MM-dd HH:mm:ss")} | id: m3 ---\nThanks!",
            tools.text("load_message", """{"message_id": "m2", "context": 1}"""),
        )
        assertEquals("Message not found: m9", (tools.run("load_message", """{"message_id": "m9"}""") as ToolFailure).error)
        // A search without a query fails, naming the missing parameter.
        assertEquals("Missing required parameter: query", (tools.run("search_history", "{}") as ToolFailure).error)
    }
}
