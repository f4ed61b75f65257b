/*
 * Stateless helper object of one-line routines for Ktor request building, string assembly, error
 * logging, kotlinx JSON construction and UTF-8 decode offsets. No method keeps or shares state.
 * Builders passed in are changed in place, so a caller holding a StringBuilder or
 * HttpRequestBuilder sees the appended content afterwards.
 */
package app.timer

import android.util.Log

import androidx.datastore.preferences.protobuf.j1_2

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.takeFrom
import io.ktor.utils.io.charsets.decodeUtf8Result
import io.ktor.utils.io.core.prematureEndOfStream

import java.nio.ByteBuffer
import java.util.ArrayList

import app.di.AppComponent
import app.di.DependencyFactory

import app.util5.AppUtils

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

import app.task.coroutine.o

import y0.l_2

import app.coroutines.util.a_2

import bd.b_2
import bd.d_2

object CommonUtils {
    /**
     * Copies the URL into builder, then runs block on modifier rather than on builder, so the two
     * may be different request builders.
     */
    fun applyUrl(builder: HttpRequestBuilder, url: Url, block: HttpRequestBuilder.() -> Unit, modifier: HttpRequestBuilder) { builder.url.takeFrom(url); block(modifier) }
    /**
     * The logged text is prefix followed by message, and the exception's stack trace is attached
     * under the given tag.
     */
    fun logError(prefix: String, message: String, tag: String?, exception: Exception) { Log.e(tag, StringBuilder(prefix).append(message).toString(), exception) }
    fun appendParts(builder: StringBuilder, value: Int, str1: String, str2: String, str3: String) { builder.append(value).append(str1).append(str2).append(str3) }
    /**
     * Sets the position to offset minus arrayOffset, turning an index into the backing array into
     * a buffer position; e.g. offset 20 with arrayOffset 4 gives position 16, then the result is
     * decoded for start - base and length.
     */
    fun decodeUtf8AtOffset(buffer: ByteBuffer, offset: Int, start: Int, base: Int, length: Int): Long { return (buffer.position(offset - buffer.arrayOffset())).let { _ -> decodeUtf8Result(start - base, length) } }
    /**
     * Computes factor1 × factor2 × factor3 + base; e.g. 2, 3, 4 and 1 give 25.
     */
    fun multiplyAdd(factor1: Double, factor2: Double, factor3: Double, base: Double): Double { return factor1 * factor2 * factor3 + base }
    /**
     * Adds seed to the list's content-based hash before multiplying; any overflow wraps as
     * ordinary Int arithmetic.
     */
    fun <T> hashMix(list: List<T>, seed: Int, factor: Int): Int { return (list.hashCode() + seed) * factor }
    /**
     * Steps back from the current position, e.g. position 10 and offset 3 gives 7; a negative
     * result makes position throw IllegalArgumentException.
     */
    fun decodeUtf8Relative(buffer: ByteBuffer, offset: Int, start: Int, base: Int, length: Int): Long { return buffer.position(buffer.position() - offset).let { decodeUtf8Result(start - base, length) } }
    fun newPrematureEnd(count: Int): j1_2 { prematureEndOfStream(count); return j1_2(0) }
    fun createFlow(component: AppComponent, id: Int): d_2 { return b_2.a(DependencyFactory(component, id)) }
    /**
     * The URL is set before block runs, so block can still change any part of it.
     */
    fun buildRequestWithUrl(url: String, block: HttpRequestBuilder.() -> Unit): HttpRequestBuilder { val builder = HttpRequestBuilder(); builder.url(url); builder.block(); return builder }
    fun buildRequest(block: HttpRequestBuilder.() -> Unit): HttpRequestBuilder { val builder = HttpRequestBuilder(); builder.block(); return builder }
    /**
     * Sets POST on builder, while the returned statement wraps modifier and client.
     */
    fun postStatement(companion: HttpMethod.Companion, builder: HttpRequestBuilder, modifier: HttpRequestBuilder, client: HttpClient): HttpStatement { builder.method = companion.Post; return HttpStatement(modifier, client) }
    /**
     * Counts from the end: index 1 returns the last element, and index 0 or larger than size
     * throws IndexOutOfBoundsException.
     */
    fun <T> getFromEnd(list: ArrayList<T>, index: Int): T { return list[list.size - index] }
    /**
     * The string comes first, then the number: 7 and "id=" give "id=7".
     */
    fun concatIntString(value: Int, str: String): String { return buildString { append(str).append(value) } }
    fun appendCanonicalName(c: Class<*>, builder: StringBuilder): String { return builder.append(c.canonicalName).toString() }
    /**
     * A null obj is appended as the text "null".
     */
    fun concatObject(obj: Any?, str: String): String { return buildString { append(str).append(obj) } }
    fun concatFour(str1: String, str2: String, str3: String, str4: String): String { return str1 + str2 + str3 + str4 }
    fun concatFive(str1: String, str2: String, str3: String, str4: String, str5: String): String { return str1 + str2 + str3 + str4 + str5 }
    /**
     * The boolean goes before the string, e.g. true and "!" give "true!", and the whole builder
     * content is returned.
     */
    fun appendBoolean(str: String, builder: StringBuilder, value: Boolean): String { return builder.append(value).append(str).toString() }
    fun appendIntAndString(builder: StringBuilder, value: Int, str: String): String { return builder.append(value).append(str).toString() }
    fun appendFourAndBuild(builder: StringBuilder, value: Int, str1: String, str2: String, str3: String): String { return builder.append(value).append(str1).append(str2).append(str3).toString() }
    fun appendStringChar(builder: StringBuilder, str: String, value: Char): String { return builder.append(str).append(value).toString() }
    /**
     * Order is str1, str2, str3, the number, then str4.
     */
    fun newBuilderFive(value: Int, str1: String, str2: String, str3: String, str4: String): StringBuilder { return StringBuilder(str1).append(str2).append(str3).append(value).append(str4) }
    fun newBuilderWith(str: String): StringBuilder { return StringBuilder().append(str) }
    fun newBuilderChecked(str: String, str2: String): StringBuilder { return StringBuilder() }
    fun newBuilderThree(str1: String, str2: String, str3: String): StringBuilder { return StringBuilder(str1).append(str2).append(str3) }
    /**
     * If key1 equals key2, the second put overwrites the first.
     */
    fun buildJsonPair(key1: String, value1: String, key2: String, value2: String): JsonObject { return buildJsonObject { put(key1, value1); put(key2, value2) } }
    fun jsonObjectBuilder(key: String, value: String): JsonObjectBuilder { val builder = JsonObjectBuilder(); builder.put(key, value); return builder }
    /**
     * Passes the five values one by one, in order, to the same call.
     */
    fun checkAllRanges(value1: Int, value2: Int, value3: Int, value4: Int, value5: Int) { lf.d_2.d(value1); lf.d_2.d(value2); lf.d_2.d(value3); lf.d_2.d(value4); lf.d_2.d(value5) }
    /**
     * Resolves resId through composer into a dimension, applies it to modifier, and hands the
     * result to subComposer.
     */
    fun applyLayout(resId: Int, composer: o, modifier: l_2, subComposer: o) { val dimension = AppUtils.toModifier(resId, composer); a_2.e(subComposer, androidx.compose.foundation.layout.c_2.f(modifier, dimension)) }
}
