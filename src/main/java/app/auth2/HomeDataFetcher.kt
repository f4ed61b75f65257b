/*
 * Reads a home's consumable items and manual scenes from the cloud API for one user and home, both
 * fixed at construction. Each method builds a JSON request body, posts it through client, and
 * turns the result field into model objects. It returns an empty list or map when result or its
 * inner array cannot be read as expected. Missing or mistyped per-entry fields fall back to empty
 * strings, zero, false or null, and entries lacking their key identifier are skipped. The two
 * methods share no state and can be called in any order.
 */
package app.auth2

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTConsumableDetail
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTConsumableDevice
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTManualSceneInfo
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class HomeDataFetcher(
    private val client: MIoTHttpClient,
    private val userId: String,
    private val homeId: String,
) {
    suspend fun fetchConsumableDevices(): List<MIoTConsumableDevice> {
        val body = buildJsonObject {
            // Non-numeric ids are sent as 0, so a homeId of "abc" posts home_id 0 rather than
            // failing.
            put("home_id", homeId.toLongOrNull() ?: 0L)
            put("owner_id", userId.toLongOrNull() ?: 0L)
            put("filter_ignore", true)
        }
        val resp = client.post("/v2/home/standard_consumable_items", body)
        val result = client.asJsonObject(resp["result"]) ?: return emptyList()
        val items = client.asJsonArray(result["items"]) ?: return emptyList()

        // All devices of all items end up in one flat list
        return items.flatMap { element ->
            val obj = element.jsonObject
            // The item-level state is copied into every device produced from this item.
            val deviceState = obj["state"]?.jsonPrimitive?.intOrNull ?: 0
            val consumesData = client.asJsonArray(obj["consumes_data"])

            consumesData?.mapNotNull { d ->
                val cd = d.jsonObject
                // A consume entry without a did is dropped from the result.
                val did = cd["did"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
                val name = cd["name"]?.jsonPrimitive?.contentOrNull ?: ""
                val model = cd["model"]?.jsonPrimitive?.contentOrNull ?: ""
                val isOnline = cd["is_online"]?.jsonPrimitive?.booleanOrNull ?: false
                val details = client.asJsonArray(cd["details"])?.map { detElement ->
                    val det = detElement.jsonObject
                    MIoTConsumableDetail(
                        det["type_name"]?.jsonPrimitive?.contentOrNull ?: "",
                        det["description"]?.jsonPrimitive?.contentOrNull ?: "",
                        det["value"]?.jsonPrimitive?.contentOrNull ?: "",
                        det["left_time"]?.jsonPrimitive?.contentOrNull ?: "",
                        det["state"]?.jsonPrimitive?.intOrNull ?: 0,
                        det["reset_state"]?.jsonPrimitive?.intOrNull ?: 0,
                        det["total_life"]?.jsonPrimitive?.contentOrNull ?: "",
                        det["consumable_type"]?.jsonPrimitive?.contentOrNull ?: "",
                        det["exhaust"]?.jsonPrimitive?.contentOrNull ?: "",
                        det["inadeq"]?.jsonPrimitive?.contentOrNull ?: "",
                    )
                } ?: return@mapNotNull null
                MIoTConsumableDevice(
                    did,
                    name,
                    model,
                    isOnline,
                    deviceState,
                    details
                )
            } ?: emptyList()
        }
    }

    suspend fun fetchManualScenes(): Map<String, MIoTManualSceneInfo> {
        val body = buildJsonObject {
            // Unlike the consumables request, home_id goes out as the raw string, not a number.
            put("home_id", homeId)
            put("owner_uid", userId.toLongOrNull() ?: 0L)
            put("source", "zkp")
            put("get_type", 2)
        }
        val resp = client.post(
            "/appgateway/miot/appsceneservice/AppSceneService/GetManualSceneList",
            body
        )
        val result = client.asJsonArray(resp["result"]) ?: return emptyMap()
        val scenes = mutableMapOf<String, MIoTManualSceneInfo>()

        for (element in result) {
            val obj = element.jsonObject
            // Scenes lacking scene_id are skipped; a repeated scene_id overwrites the earlier
            // entry, so the map keeps the last one.
            val sceneInternalId = obj["scene_id"]?.jsonPrimitive?.contentOrNull ?: continue
            val sceneName = obj["scene_name"]?.jsonPrimitive?.contentOrNull ?: ""
            val updateTime = obj["update_time"]?.jsonPrimitive?.intOrNull ?: 0
            val roomId = obj["room_id"]?.jsonPrimitive?.contentOrNull
            val icon = obj["icon"]?.jsonPrimitive?.contentOrNull
            val enable = obj["enable"]?.jsonPrimitive?.booleanOrNull
            // dids and pdIds stay null when their array is absent; otherwise they are lists that
            // leave out null or non-integer elements.
            val dids = client.asJsonArray(obj["dids"])?.mapNotNull {
                it.jsonPrimitive.contentOrNull
            }
            val pdIds = client.asJsonArray(obj["pd_ids"])?.mapNotNull {
                it.jsonPrimitive.intOrNull
            }

            scenes[sceneInternalId] = MIoTManualSceneInfo(
                sceneInternalId,
                sceneName,
                userId,
                updateTime,
                homeId,
                roomId,
                icon,
                enable,
                dids,
                pdIds,
            )
        }
        return scenes
    }
}
