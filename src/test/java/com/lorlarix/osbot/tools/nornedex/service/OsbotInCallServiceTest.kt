/*
 * Plays an incoming call through OsbotInCallService with the LLM, token and speech servers. ring
 * fakes Telecom's bind and adds a ringing call, and AnsweringCall turns answer and disconnect into
 * state changes. callerSays feeds the PCM of caller sentences into ShadowAudioRecord. Everything
 * played is captured from ShadowAudioTrack into played, and spoke searches it for a text's PCM.
 * Waits drain the main looper, and untilTimePasses also moves its clock so the service's delayed
 * steps run. Fields are built per test instance, so each test gets fresh servers and a fresh app.
 */
package com.lorlarix.osbot.tools.nornedex.service

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.telecom.Call
import android.telecom.ParcelableCall
import android.telecom.Phone
import android.telephony.SmsManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runEmptyComposeUiTest
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import app.call.settings.CallSettings
import app.callagent.VolcTtsEngine2
import app.coroutines.VolcTokenProvider
import asr.AsrEngine
import com.lorlarix.osbot.MainActivity
import com.lorlarix.osbot.OSbotApplication
import com.lorlarix.osbot.startApp
import java.io.ByteArrayOutputStream
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowInCallService
import org.robolectric.util.ReflectionHelpers
import stub.llm.LlmStubServer
import stub.volc.VolcSpeechStandIn
import stub.volc.VolcTokenStandIn

/** An incoming call through OsbotInCallService, with the LLM, speech token, TTS and ASR stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OSbotApplication::class, shadows = [AnsweringCall::class])
@LazyApplication(LazyLoad.ON)
class OsbotInCallServiceTest {
    private val llm = LlmStubServer()
    private val tokens = VolcTokenStandIn()
    private val speech = VolcSpeechStandIn()
    /**
     * Built in the field initializer, so the app is configured against this instance's LLM server
     * before the service below is created.
     */
    private val app = startApp(llm.start())
    private val controller: ServiceController<OsbotInCallService> = Robolectric.buildService(OsbotInCallService::class.java).create()
    private val service = controller.get()
    private val played = ByteArrayOutputStream()
    private val greeting = app.getString(com.lorlarix.osbot.R.string.call_greeting_text)

    init {
        // The static endpoints must point at this test's servers before any call reaches the
        // token, TTS or ASR code.
        VolcTokenProvider.tokenUrl = tokens.tokenUrl
        VolcTtsEngine2.ttsUrl = speech.ttsUrl
        AsrEngine.wsUrl = speech.asrUrl
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode = AudioManager.MODE_IN_CALL
        // The listener may run on a thread other than the test's, so writes here and reads in
        // spoke share played's lock.
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> synchronized(played) { played.write(data) } }
    }

    @After
    fun stop() {
        // The service is destroyed before the audio shadows are reset and the servers closed.
        controller.destroy()
        ShadowAudioRecord.clearSource()
        ShadowAudioTrack.resetTest()
        speech.close()
        tokens.close()
        llm.stop()
    }

    /**
     * Polls for up to 30 s, idling the main looper and sleeping 10 ms between checks; the final
     * assert re-evaluates done once more, so a timeout fails the test.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    /**
     * ISO-8859-1 maps each byte to one character and back, so a substring match here is a byte
     * match of the spoken PCM inside everything played.
     */
    private fun spoke(text: String) = synchronized(played) { played.toString(Charsets.ISO_8859_1) }
        .contains(String(VolcSpeechStandIn.pcm(text), Charsets.ISO_8859_1))

    private fun ring(): Call {
        val telecom = Shadow.extract<ShadowInCallService>(service)
        // What Telecom's bind does: the service's phone, with the service listening to it.
        ReflectionHelpers.callInstanceMethod<Unit>(telecom, "setPhone")
        ReflectionHelpers.getField<Phone>(service, "mPhone").addListener(ReflectionHelpers.getField(service, "mPhoneListener"))
        telecom.addCall(
            ParcelableCall.ParcelableCallBuilder().setId("call-1").setState(Call.STATE_RINGING)
                .setHandle(Uri.parse("tel:10086")).setCallDirection(Call.Details.DIRECTION_INCOMING).setChildCallIds(emptyList())
                .setConferenceableCallIds(emptyList()).createParcelableCall(),
        )
        // The call reaches currentCall only through the listener chain, which needs the main
        // looper to run.
        until { service.currentCall != null }
        return service.currentCall!!
    }

    /** Like [until], with the main looper's clock a second further each time: the service's delays start at no fixed moment. */
    private fun untilTimePasses(done: () -> Boolean) =
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); done() }

    /** The caller says each of [sentences] once the assistant has spoken to them (greeting, then each reply). */
    private fun callerSays(vararg sentences: String) {
        // said counts the sentences given, pcm holds the current one and read is how much of it
        // has been handed out.
        var said = 0
        var pcm = ByteArray(0)
        var read = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                val replies = service.getConversation().recordsFlow.value.count { it.role == "ASSISTANT" }
                // A new sentence starts only when the last is used up, sentences remain, the
                // assistant has spoken more times than the caller and the service is listening;
                // e.g. after the greeting replies is 1 and said 0, so the first sentence is fed.
                if (read == pcm.size && said < sentences.size && replies > said &&
                    service.phase.get() == OsbotInCallService.AssistantPhase.LISTENING) {
                    pcm = VolcSpeechStandIn.pcm(sentences[said++])
                    read = 0
                }
                // When nothing is pending, n is 0 and the recorder reads silence.
                val n = minOf(size, pcm.size - read)
                System.arraycopy(pcm, read, data, offset, n)
                read += n
                return n
            }
        })
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun anAnsweredCallIsHeardAnsweredThroughTtsEndedAndStoredWithItsSummaryAndToDoCard() {
        runBlocking { CallSettings(app).setCallAutoAnswer(true) }
        // The first sentence carries a reply_to_caller line and a send_sms to-do; the second is
        // end_call. The assertions below expect the reply to be spoken and the to-do to appear on
        // the record page.
        callerSays("""/tool reply_to_caller {"message":"好的，我会转告机主"}""" + "\n" +
            """请机主回个短信 /todo send_sms {"phone_number":"10086","message":"收到"}""", "/tool end_call {}")
        val call = ring()
        untilTimePasses { call.state != Call.STATE_RINGING }
        until { spoke(greeting) }
        until { spoke("好的，我会转告机主") }
        val system = llm.requests.first()["messages"].toString()
        // The first LLM request must carry the start of the configured system prompt.
        assertTrue(system.contains(runBlocking { CallSettings(app).systemPrompt.first() }.take(20)))
        until { call.state == Call.STATE_DISCONNECTED }

        val records = service.getConversation()
        // Telecom removes the call.
        ReflectionHelpers.callInstanceMethod<Unit>(ReflectionHelpers.getField<Phone>(service, "mPhone"), "internalRemoveCall",
            ReflectionHelpers.ClassParameter.from(Call::class.java, call))
        // The record is completed only after the call is removed, so this waits for it before
        // reading the record.
        until { runBlocking { records.allRecords().first().firstOrNull()?.status == "COMPLETED" } }
        val record = runBlocking { records.allRecords().first().single() }
        assertEquals("10086", record.phoneNumber)
        assertTrue(record.summary!!.contains("对方: /tool reply_to_caller"))
        val messages = runBlocking { records.messages(record.id).first() }
        // Greeting, first caller turn, spoken reply, second caller turn.
        assertEquals(listOf("ASSISTANT", "CALLER", "ASSISTANT", "CALLER"), messages.map { it.role })
        assertEquals("好的，我会转告机主", messages[2].content)

        // The record page's to-do card: the ticked item runs its tool through the tool registry.
        runEmptyComposeUiTest {
            // Opens the record page for this call; use closes the scenario when the block ends.
            ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("navigate_to", "settings/call/records/${record.id}")).use {
                waitUntil(timeoutMillis = 30_000) { shadowOf(Looper.getMainLooper()).idle(); onAllNodesWithText("待办事项").fetchSemanticsNodes().isNotEmpty() }
                onNodeWithText("请机主回个短信").performScrollTo().performClick()
                onNodeWithText("确认执行").performScrollTo().performClick()
                // Waits for either outcome marker, so a failure also ends the wait and the next
                // assertion reports it.
                waitUntil(timeoutMillis = 30_000) {
                    shadowOf(Looper.getMainLooper()).idle()
                    (onAllNodesWithContentDescription("完成").fetchSemanticsNodes() + onAllNodesWithContentDescription("失败").fetchSemanticsNodes()).isNotEmpty()
                }
                onNodeWithText("SMS sent to 10086: 收到").assertExists()
            }
        }
        // The tool's SMS went through SmsManager with the to-do's message.
        assertEquals("收到", shadowOf(SmsManager.getDefault()).lastSentTextMessageParams.text)
    }

    @Test
    fun aCallerSilentPastEachTimeoutIsAskedAgainThenHungUpOn() {
        runBlocking { CallSettings(app).setCallAutoAnswer(true) }
        val call = ring()
        untilTimePasses { call.state != Call.STATE_RINGING }
        until { spoke(greeting) && service.phase.get() == OsbotInCallService.AssistantPhase.LISTENING }
        // No source is set, so the caller never speaks; each round waits for one new LLM request
        // while the clock runs on, then for listening to resume.
        repeat(2) {
            val asked = llm.requests.size
            untilTimePasses { llm.requests.size > asked }
            until { service.phase.get() == OsbotInCallService.AssistantPhase.LISTENING }
        }
        // After two rounds the last request carries the silence count 2.
        assertTrue(llm.requests.last()["messages"].toString().contains("对方已沉默 2 次"))
        untilTimePasses { call.state == Call.STATE_DISCONNECTED }
    }

    @Test
    fun withAutoAnswerOffTheCallKeepsRinging() {
        runBlocking { CallSettings(app).setCallAutoAnswer(false) }
        val call = ring()
        // Ten seconds of main-looper time pass without auto answer; the call must still ring.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(Call.STATE_RINGING, call.state)
        // service.daldeLix must also still be null.
        assertEquals(null, service.daldeLix)
    }
}
