/*
 * Tests the assistant's streamed answers and its strategy config against a local assistant server
 * backed by a local cloud server. The field initializer sets the account system properties, starts
 * the assistant server, points MiAssistantCoroutine.streamBaseUrl at it and initializes
 * MIoTClientManager. It then fetches a service token and builds the SessionHelper that signs every
 * call. ask runs askAssistant inside a channelFlow, parses each raw chunk with
 * session.parseResponse and returns the whole list once the stream ends.
 */
package app.auth2

import app.data.SessionHelper
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import miot.spec.fetchServiceToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.mijia.MijiaAssistantStandIn
import stub.mijia.MijiaCloudStandIn

/** The Mijia assistant's stream and strategy config, signed with the phone account's session, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MiAssistantCoroutineTest {
    private val cloud = MijiaCloudStandIn(RuntimeEnvironment.getApplication())
    private val assistant = MijiaAssistantStandIn(cloud)
    private val session = run {
        // These properties must be set before fetchServiceToken runs, because the token, security
        // value and user id it returns are built from them.
        System.setProperty("xiaomi.account.name", "1234567")
        System.setProperty("xiaomi.account.serviceToken.mijia", "token-1")
        System.setProperty("xiaomi.account.ssecurity.mijia", "c3NlY3VyaXR5LTEyMzQ1Ng==")
        // start() returns the server's base URL, which every ask then streams from.
        MiAssistantCoroutine.streamBaseUrl = assistant.start()
        miot.spec.MIoTClientManager.init(RuntimeEnvironment.getApplication())
        // A null token throws here, so the test fails while it is being constructed.
        val token = runBlocking { fetchServiceToken()!! }
        SessionHelper(token.serviceToken, token.ssecurity, token.userId, "test-agent")
    }

    @After
    fun stop() {
        assistant.stop()
        listOf("name", "serviceToken.mijia", "ssecurity.mijia").forEach { System.clearProperty("xiaomi.account.$it") }
    }

    private fun ask(homeId: String, question: String) = runBlocking {
        // askAssistant sends chunks into the channelFlow's producer scope, and the flow completes
        // when askAssistant returns.
        channelFlow { MiAssistantCoroutine("1234567", homeId, question, null, null, null, null, session).askAssistant(this) }
            .map { session.parseResponse(it) }.toList()
    }

    @Test
    fun anAnswerIsAssembledFromItsChunks() {
        val chunks = ask("1001", "车库摄像头能看吗")
        // Joining every answerChunk in order must give the full answer. The last chunk carries
        // that same full answer and is marked closed.
        assertEquals("家里有4个设备；车库摄像头离线。", chunks.joinToString("") { it.answerChunk })
        assertEquals(chunks.last().answer, chunks.joinToString("") { it.answerChunk })
        assertTrue(chunks.last().isClose)
    }

    @Test
    fun aQuestionWithQuotesAndLineBreaksIsSentIntact() {
        // The quotes and line break must be encoded so the request still goes through, and the
        // expected answer is the same as for the plain question.
        assertEquals("家里有4个设备；车库摄像头离线。", ask("1001", "\"车库摄像头\"\n能看吗").last().answer)
    }

    @Test
    fun anErrorChunkEndsTheStreamWithTheError() {
        val chunks = ask("9999", "灯开着吗")
        // Home 9999 is unknown to the server, so the stream is a single closed chunk that carries
        // only the error.
        assertEquals(listOf("home 9999 not found"), chunks.map { it.error })
        assertTrue(chunks.single().isClose)
    }

    @Test
    fun theStrategyConfigKeepsTheHintsWhoseCodesTheServerLists() {
        // The keys are compared as an ordered list, so both which codes are kept and their order
        // matter.
        assertEquals(listOf(0, 1, 30, 101), MiAssistantCoroutine.getStrategyConfig(session).keys.toList())
    }
}
