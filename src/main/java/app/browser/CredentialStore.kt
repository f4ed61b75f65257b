/*
 * Persists one Credential per domain as JSON in an encrypted SharedPreferences file, using the
 * domain as the key.
 */
package app.browser

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.lorlarix.osbot.tools.browser.Credential
import kotlinx.serialization.json.Json
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class CredentialStore(context: Context) {
    /**
     * If building the master key or the encrypted file throws, the separate plain file
     * browser_credentials is used, so entries written through one are not found through the other.
     */
    val preferences: SharedPreferences = try {
        val spec = MasterKey.Builder(context.applicationContext)
        val scheme = MasterKey.KeyScheme.AES256_GCM
        spec.setKeyScheme(scheme)
        val masterKey = spec.build()

        // Keys use deterministic AES256_SIV, so the same domain always maps to the same stored key
        // name and lookups work.
        EncryptedSharedPreferences.create(
            context.applicationContext,
            "browser_credentials_encrypted",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: Exception) {
        Log.e("CredentialStore", "Failed to create EncryptedSharedPreferences, falling back to regular prefs", e)
        context.applicationContext.getSharedPreferences("browser_credentials", Context.MODE_PRIVATE)
    }

    fun getCredential(domain: String): Credential? {
        // Returns null both when no entry exists and when the stored JSON cannot be decoded.
        val jsonStr = preferences.getString(domain, null) ?: return null
        return try {
            Json.decodeFromString(Credential.serializer(), jsonStr)
        } catch (e: Exception) {
            Log.e("CredentialStore", "Failed to decode credential for $domain", e)
            null
        }
    }

    fun saveCredential(domain: String, credential: Credential) {
        val jsonStr = Json.encodeToString(Credential.serializer(), credential)
        // Overwrites any earlier entry for the domain; apply writes to disk asynchronously.
        preferences.edit().putString(domain, jsonStr).apply()
        Log.d("CredentialStore", "Credential saved for $domain (username=***)")
    }
}
