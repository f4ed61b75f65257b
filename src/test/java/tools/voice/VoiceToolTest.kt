/*
 * Registers two VoiceTool instances over the settings store, with arguments 0 and 1, and a third
 * over PromptManager. It checks that set_tts_voice stores the matched speaker id and that
 * list_tts_voices filters by category and marks the current voice. It also checks that
 * reload_prompt picks up a file written at runtimePromptFile.
 */
package tools.voice

import app.prompt.PromptManager
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** list_tts_voices, set_tts_voice (the TTS speaker setting) and reload_prompt. */
@RunWith(RobolectricTestRunner::class)
class VoiceToolTest {
    private val h = ToolHarness()
    private val prompts = PromptManager(h.context)
    init { listOf(VoiceTool(h.settings, 0), VoiceTool(h.settings, 1), VoiceTool(prompts)).forEach(h.registry::register) }

    @Test
    fun switchesAndListsVoicesAndReloadsThePrompt() = runBlocking {
        // The partial name 云舟 selects 云舟 2.0, and its speaker id becomes the stored ttsSpeaker.
        assertEquals("已切换到音色「云舟 2.0」（男，通用）", h.text("set_tts_voice", """{"voice":"云舟"}"""))
        assertEquals("zh_male_m191_uranus_bigtts", h.settings.ttsSpeakerFlow.first())
        val list = h.text("list_tts_voices", """{"category":"通用"}""")
        // Filtering by 通用 drops 可爱女生, and the list ends with the current voice.
        assertTrue(list.contains("云舟 2.0（男，中文） ✓") && !list.contains("可爱女生") && list.endsWith("当前音色：云舟 2.0"))
        assertTrue((h.run("set_tts_voice", """{"voice":"nobody"}""") as ToolFailure).error.startsWith("未找到音色「nobody」"))

        // Parent directories are created first, because the prompt file's folder may not exist
        // yet.
        File(prompts.runtimePromptFile!!.apply { parentFile!!.mkdirs() }.path).writeText("You are OSbot.")
        assertEquals("Prompt reloaded successfully", h.text("reload_prompt", "{}"))
        assertTrue(prompts.promptFlow.value.startsWith("You are OSbot."))
    }
}
