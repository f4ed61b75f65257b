/*
 * Stand-in for the weather service get_weather calls (Open-Meteo style), on loopback:
 *   GET /v1/search?name=<city>          geocoding in its own small city table
 *   GET /v1/forecast?latitude=&longitude=&forecast_days=   current weather and a daily forecast
 * Forecasts are computed from the place and the date: a seasonal mean temperature that falls with
 * latitude (seasons flipped south of the equator), a spread around it, and a WMO weather code
 * picked by a hash of place and day (snow instead of rain below freezing). The app reaches it
 * through VoiceCallTool.weatherUrl and VoiceCallTool.geocodingUrl.
 */
package stub.weather

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sign
import kotlin.math.sin
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class WeatherStandIn : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    /** The query of every forecast request, decoded. */
    val forecasts = mutableListOf<Map<String, String>>()

    private val cities = mapOf("北京" to (39.90 to 116.41), "上海" to (31.23 to 121.47), "广州" to (23.13 to 113.26), "悉尼" to (-33.87 to 151.21))

    init {
        server.createContext("/v1/") { ex ->
            val q = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.contains('=') }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val (code, body) = when (ex.requestURI.path) {
                "/v1/search" -> 200 to buildJsonObject {
                    cities[q["name"]]?.let { (lat, lon) ->
                        putJsonArray("results") { addJsonObject { put("name", q["name"]); put("latitude", lat); put("longitude", lon); put("country", if (lat < 0) "澳大利亚" else "中国") } }
                    }
                }
                "/v1/forecast" -> {
                    val lat = q["latitude"]?.toDoubleOrNull()
                    val lon = q["longitude"]?.toDoubleOrNull()
                    synchronized(forecasts) { forecasts += q }
                    if (lat == null || lon == null) 400 to buildJsonObject { put("error", true); put("reason", "latitude and longitude are required") }
                    else 200 to forecast(lat, lon, q["forecast_days"]?.toIntOrNull() ?: 7)
                }
                else -> 404 to buildJsonObject { put("error", true); put("reason", "not found") }
            }
            val bytes = body.toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun mean(lat: Double, day: LocalDate) =
        30 - 0.4 * abs(lat) - 0.3 * abs(lat) * sign(lat) * cos(2 * PI * (day.dayOfYear - 15) / 365)

    private fun code(lat: Double, lon: Double, day: LocalDate): Int {
        val c = listOf(0, 1, 2, 3, 61)[(((lat * 100).roundToInt() * 31 + (lon * 100).roundToInt() * 17 + day.toEpochDay() * 7) % 5 + 5).toInt() % 5]
        return if (c == 61 && mean(lat, day) < 0) 71 else c
    }

    private fun r(v: Double) = (v * 10).roundToInt() / 10.0

    private fun forecast(lat: Double, lon: Double, days: Int) = buildJsonObject {
        val now = LocalDateTime.now(ZoneOffset.UTC)
        val today = now.toLocalDate()
        val code = code(lat, lon, today)
        put("latitude", lat)
        put("longitude", lon)
        putJsonObject("current") {
            put("time", now.withSecond(0).withNano(0).toString())
            put("temperature_2m", r(mean(lat, today) + 4 * sin(2 * PI * (now.hour - 9) / 24)))
            put("relative_humidity_2m", if (code >= 61) 85 else 45)
            put("weather_code", code)
            put("wind_speed_10m", r(5 + abs(lon) % 10))
        }
        val dates = (0 until days).map { today.plusDays(it.toLong()) }
        putJsonObject("daily") {
            putJsonArray("time") { dates.forEach { add(it.toString()) } }
            putJsonArray("weather_code") { dates.forEach { add(code(lat, lon, it)) } }
            putJsonArray("temperature_2m_max") { dates.forEach { add(r(mean(lat, it) + 5)) } }
            putJsonArray("temperature_2m_min") { dates.forEach { add(r(mean(lat, it) - 5)) } }
        }
    }

    override fun close() = server.stop(0)
}
