/*
 * Packs several unrelated suspend actions into one function object, and the case index fixed at
 * construction picks which branch invoke runs against the stored owner and extra values. The
 * secondary constructors each fix an index and argument order: 0 for a settings view model and
 * account id, 2 for an HTTP client, and 3 for a boolean state. Index 1 and the fallback branch can
 * only be reached through the primary constructor. Branch 2 posts a home-list request and builds
 * an insertion-ordered map of home info keyed by home id from the own and shared lists. When the
 * response reports more pages, it merges extra device ids into homes it already holds.
 */
package com.lorlarix.osbot.ui.settings

import android.util.Log
import androidx.compose.runtime.MutableState
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTHomeInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTRoomInfo
import com.lorlarix.osbot.ui.chat.ChatViewModel
import app.background.AppToolException
import events.EventHub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import app.auth2.MiotHttpClient
import paging.HomePagesLambda
import java.security.MessageDigest
import java.util.LinkedHashMap

/**
 * owner and extra are untyped, and each branch of invoke casts them to the types its constructor
 * stored, so a primary-constructor call with mismatched values fails with ClassCastException only
 * when invoked.
 */
class HomeListLoader(owner: Any?, flag: Boolean, extra: Any?, caseIndex: Int) : suspend (CoroutineScope) -> Any? {
    /**
     * Stores the view model as owner and the account id as extra, which selects branch 0.
     */
    constructor(model: SettingsViewModel, accountId: String, flag: Boolean) :
        this(
            model,
            flag,
            accountId,
            0
        )

    /**
     * There is no owner here: the client travels in extra, and flag becomes fetchShare for
     * loadHomes.
     */
    constructor(client: MiotHttpClient, flag: Boolean) : this(null, flag, client, 2)

    constructor(flag: Boolean, owner: x.u_2, state: MutableState<Boolean>) : this(owner, flag, state, 3)

    private val caseIndex: Int
    private val flag: Boolean
    private val owner: Any?
    private val extra: Any?

    init {
        this.caseIndex = caseIndex
        this.flag = flag
        this.owner = owner
        this.extra = extra
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // Every branch except 2 returns Unit, while branch 2 returns the home map, so a caller
        // must know which index it built to use the result.
        return when (caseIndex) {
            0 -> {
                val model = owner as SettingsViewModel
                val accountId = extra as String
                bg.e_2.U(
                    model.settingsRepository.conversationRepository.settingsFlow,
                    SettingsEditLambda(flag, accountId, null)
                )
                Unit
            }
            1 -> {
                // Passes 1.0f when flag is set and 0.8f otherwise.
                s.c_2.b(owner as s.c_2, if (flag) 1.0f else 0.8f, extra as s.g1_2)
                Unit
            }
            2 -> loadHomes(extra as MiotHttpClient, flag)
            3 -> {
                val state = extra as MutableState<Boolean>
                // Acts only when flag is false while the state is still true. The state is cleared
                // before the owner is handed on, so a repeat call with the state already false
                // does nothing.
                if (!flag && state.value) {
                    state.value = false
                    e5.f_2.G(owner as x.u_2)
                }
                Unit
            }
            else -> {
                (owner as EventHub).flagEvents.h(flag)
                (extra as ChatViewModel).mutableUiState.update { it.copy(pendingRequest = null) }
                Unit
            }
        }
    }

    /**
     * Sends one request with limit 150, with fetchShare copied into both share fields. A response
     * without a result object throws AppToolException, and a missing homelist or share_home_list
     * counts as empty.
     */
    private suspend fun loadHomes(client: MiotHttpClient, fetchShare: Boolean): Map<String, MIoTHomeInfo> {
        val data = buildJsonObject {
            put("limit", JsonPrimitive(150))
            put("fetch_share", JsonPrimitive(fetchShare))
            put("fetch_share_dev", JsonPrimitive(fetchShare))
            put("plat_form", JsonPrimitive(0))
            put("app_ver", JsonPrimitive(9))
        }
        val root = client.post("/v2/homeroom/gethome", data)
        val result = client.asJsonObject(root["result"]) ?: throw AppToolException("Invalid response: missing result", false)
        val homelist = client.asJsonArray((result)["homelist"]) ?: JsonArray(emptyList())
        val shareHomeList = client.asJsonArray((result)["share_home_list"]) ?: JsonArray(emptyList())
        // Own homes come first. A shared home with the same id later replaces the map value, but
        // the LinkedHashMap keeps the entry at its original position.
        val combined = homelist.toList() + shareHomeList.toList()
        val destination = LinkedHashMap<String, MIoTHomeInfo>()
        for (element in combined) {
            val obj = element.jsonObject
            // Entries without an id are dropped, and a missing name becomes an empty name.
            val homeId = stringOf((obj)["id"]) ?: continue
            val homeName = stringOf((obj)["name"]) ?: ""
            // uid is parsed as a long and turned back into text, so a uid that is not a whole
            // number ends up as an empty string.
            val uid = (obj)["uid"]?.let { longOf(it) }?.toString() ?: ""
            // isShared is true only when shareflag parses to exactly 1, and an absent or other
            // value gives false.
            val isShared = (obj)["shareflag"]?.let { intOf(it) } == 1
            val createTime = (obj)["create_time"]?.let { intOf(it) } ?: 0
            // Device ids whose value is JSON null are dropped from the list.
            val dids = client.asJsonArray((obj)["dids"])
                ?.mapNotNull { stringOf(it) }
                ?.toMutableList()
                ?: mutableListOf()

            val roomMap = LinkedHashMap<String, MIoTRoomInfo>()
            val roomArray = client.asJsonArray((obj)["roomlist"])
                ?: JsonArray(emptyList())

            for (roomElem in roomArray) {
                val roomObj = roomElem.jsonObject
                // Rooms without an id are skipped, and a repeated room id keeps the last room
                // read.
                val roomId = stringOf((roomObj)["id"]) ?: continue
                val roomName = stringOf((roomObj)["name"]) ?: ""
                val roomDids = client.asJsonArray((roomObj)["dids"])
                    ?.mapNotNull { stringOf(it) }
                    ?: emptyList()
                val roomCreateTime = (roomObj)["create_time"]?.let { intOf(it) } ?: 0
                roomMap[roomId] = MIoTRoomInfo(
                    roomId,
                    roomName,
                    roomCreateTime,
                    roomDids
                )
            }

            // First 16 hex digits of SHA-1 over uid + "central_service" + home id
            val hashSource = uid + "central_service" + homeId
            val digest = MessageDigest.getInstance("SHA-1").digest(hashSource.toByteArray(Charsets.UTF_8))
            // Each byte becomes two lowercase hex digits, so the 16 characters kept cover the
            // first 8 bytes of the digest.
            val hash = digest.joinToString("") { "%02x".format(it) }.take(16)
            destination[homeId] = MIoTHomeInfo(
                homeId,
                homeName,
                isShared,
                uid,
                roomMap,
                createTime,
                dids,
                hash,
                (obj)["city_id"]?.let { intOf(it) },
                (obj)["longitude"]?.let { stringOf(it)?.toDoubleOrNull() },
                (obj)["latitude"]?.let { stringOf(it)?.toDoubleOrNull() },
                (obj)["address"]?.let { stringOf(it) }
            )
        }

        // Pagination runs only when has_more is true and max_id is present; otherwise the first
        // page is the whole answer.
        val hasMore = (result)["has_more"]?.jsonPrimitive?.booleanOrNull ?: false
        val maxId = stringOf((result)["max_id"])
        if (!hasMore || maxId == null) {
            return destination
        }
        Log.d("MIoTHttpClient", "getHomes has_more=true, fetching additional pages from max_id=$maxId")
        // HomePagesLambda fetches the remaining pages starting from maxId, and the result is read
        // as home id mapped to a page carrying dids and roomDids.
        val pages = withContext(de.q0_2.c, HomePagesLambda(maxId, client, null, 8))
        // Merge the extra pages into the homes already read
        for ((key, page) in pages) {
            // Page data for a home missing from the first response is logged and dropped, never
            // added as a new home.
            val info = destination[key]
            if (info == null) {
                Log.w("MIoTHttpClient", "getHomes pagination: unknown home $key, skipping")
                continue
            }
            val mergedDids = info.dids.toMutableList()
            mergedDids.addAll(page.dids)
            val mergedRooms = info.roomList.toMutableMap()
            for ((roomId, roomDids) in page.roomDids) {
                val room = mergedRooms[roomId]
                if (room != null) {
                    // The page's ids are appended after the room's own ids, in order.
                    mergedRooms[roomId] = room.copy(dids = room.dids + roomDids)
                } else {
                    // A room first seen in a later page gets an empty name and create time 0.
                    mergedRooms[roomId] = MIoTRoomInfo(roomId, "", 0, roomDids)
                }
            }
            // All other fields of the home keep the values from the first page.
            destination[key] = info.copy(roomList = mergedRooms, dids = mergedDids)
        }
        return destination
    }

    private fun stringOf(element: JsonElement?): String? {
        // Returns the primitive's text, or null for a missing element or JSON null; a
        // non-primitive element makes jsonPrimitive throw.
        return element?.jsonPrimitive?.contentOrNull
    }

    /**
     * Null when the content does not parse as a Long, for example "12.5".
     */
    private fun longOf(element: JsonElement): Long? {
        return (element).jsonPrimitive.longOrNull
    }

    /**
     * Null when the content does not parse as an Int, for example a value above Int.MAX_VALUE.
     */
    private fun intOf(element: JsonElement): Int? {
        return (element).jsonPrimitive.intOrNull
    }
}
