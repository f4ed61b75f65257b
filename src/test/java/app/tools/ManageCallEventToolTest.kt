package app.tools

import app.call.settings.CallSettings
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManageCallEventToolTest {
    private val h = ToolHarness()
    private val calls = CallSettings(h.context).also { h.registry.register(ManageCallEventTool(it)) }

    @Test
    fun switchesAutoAnswerAndSetsThePersona() = runBlocking {
        assertTrue(h.text("manage_call_event", """{"action":"status"}""").startsWith("自动接听: ❌ 已关闭\n接听延迟: 3秒"))
        assertEquals("已开启自动接听，延迟 10秒", h.text("manage_call_event", """{"action":"enable","delay_seconds":30}"""))
        h.text("manage_call_event", """{"action":"set_prompt","prompt":"你是前台"}""")
        assertEquals(Triple(true, 10, "你是前台"), Triple(calls.autoAnswer.first(), calls.autoAnswerDelay.first(), calls.systemPrompt.first()))
        h.text("manage_call_event", """{"action":"disable"}""")
        assertEquals(false, calls.autoAnswer.first())
        assertEquals("Missing prompt parameter", (h.run("manage_call_event", """{"action":"set_prompt"}""") as ToolFailure).error)
    }
}
