/*
 * Keeps the profiles as JSON files in one directory and mirrors them into an in-memory list. Each
 * load or save scans the directory again and replaces the whole list.
 */
package app.profile

import android.content.Context
import android.util.Log
import com.lorlarix.osbot.profile.Profile
import java.io.File
import kotlinx.serialization.json.Json

/**
 * Saved LLM profiles, one JSON file per profile under filesDir/profiles.
 */
class ProfileManager(context: Context) {
    val profilesDir = File(context.filesDir, "profiles")
    /**
     * ignoreUnknownKeys lets files with extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Volatile, so readers on other threads see the newest list once it is replaced.
     */
    @Volatile
    var profiles: List<Profile> = emptyList()
        private set

    /** Reads every profile file again; a file that does not parse is skipped. */
    fun loadProfiles(): List<Profile> {
        // A missing directory makes listFiles return null, which becomes an empty list. The result
        // is sorted oldest first by createdAt.
        profiles = profilesDir.listFiles { f -> f.extension == "json" }.orEmpty().mapNotNull { file ->
            runCatching { json.decodeFromString(Profile.serializer(), file.readText()) }
                .onFailure { Log.w("ProfileManager", "Skipping unreadable profile ${file.name}", it) }
                .getOrNull()
        }.sortedBy { it.createdAt }
        return profiles
    }

    /**
     * Every lookup reads all files again.
     */
    fun getProfile(id: String): Profile? = loadProfiles().find { it.id == id }

    fun saveProfile(profile: Profile) {
        profilesDir.mkdirs()
        // The file name is the profile id, so saving an existing id overwrites its file.
        File(profilesDir, "${profile.id}.json").writeText(json.encodeToString(Profile.serializer(), profile))
        loadProfiles()
    }
}
