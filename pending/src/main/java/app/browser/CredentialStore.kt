package app.browser

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.data.ObjectBuilder
import com.lorlarix.osbot.tools.browser.Credential
import kotlinx.serialization.json.Json
import m4.d_2
import m4.e_2
import m4.f_2
import m4.h_2

class CredentialStore(context: Context) {
    val preferences: SharedPreferences = try {
        val spec = ObjectBuilder(context.applicationContext, 9)
        val scheme = h_2.AES256_GCM
        spec.setKeyScheme(scheme)
        val masterKey = spec.buildAndroidKeystoreKey()

        f_2.a(
            context.applicationContext,
            masterKey,
            d_2.AES256_SIV,
            e_2.AES256_GCM
        )
    } catch (e: Exception) {
        Log.e("CredentialStore", "Failed to create EncryptedSharedPreferences, falling back to regular prefs", e)
        context.applicationContext.getSharedPreferences("browser_credentials", Context.MODE_PRIVATE)
    }

    fun getCredential(domain: String): Credential? {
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
        preferences.edit().putString(domain, jsonStr).apply()
        Log.d("CredentialStore", "Credential saved for $domain (username=***)")
    }
}
