/*
 * Checks that an exported configuration carries a valid signature before initialisation goes on.
 * validateConfig reads a Base64 DSA public key and a Base64 signature from the app's manifest
 * meta-data. It hashes the response through ConfigUtil.toMd5 and verifies the signature over that
 * digest string with SHA256withDSA. Every failure path ends in a CKInitException with
 * CONFIG_VALIDATION_FAILED, so callers handle one exception type.
 */
package com.xiaomi.cloudkit.common.utils.crypto

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.ConfigUtil
import com.xiaomi.cloudkit.common.utils.errors.CKInitException
import com.xiaomi.cloudkit.common.utils.errors.ErrorCodes
import com.xiaomi.cloudkit.common.utils.protocol.SchemaExportResponse
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object ConfigValidationUtils {
    private const val TAG = "ConfigValidationUtils"

    /**
     * Returns null when the meta-data bundle or the key is absent; a failed package lookup becomes
     * a CKInitException.
     */
    private fun getMetaData(context: Context, key: String): String? {
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            return applicationInfo.metaData?.getString(key)
        } catch (e: Exception) {
            CKLogger.e(TAG, "Failed to load meta-data: $key", e)
            throwCKInitException("Failed to load meta-data: $key")
        }
    }

    /**
     * The string must be Base64 of an X.509 SubjectPublicKeyInfo encoding of a DSA key; bad input
     * throws, which validateConfig converts.
     */
    private fun publicKeyFromString(keyStr: String): PublicKey {
        val keyBytes = Base64.decode(keyStr, Base64.DEFAULT)
        val spec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance("DSA")
        return keyFactory.generatePublic(spec)
    }

    /**
     * Returning Nothing lets this call stand on the right of ?: and end a branch for smart casts.
     */
    private fun throwCKInitException(message: String): Nothing {
        throw CKInitException(ErrorCodes.CONFIG_VALIDATION_FAILED, message)
    }

    private fun verifySignature(publicKey: PublicKey, data: ByteArray, signature: String): Boolean {
        val sig = Signature.getInstance("SHA256withDSA")
        sig.initVerify(publicKey)
        sig.update(data)
        val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        return sig.verify(signatureBytes)
    }

    fun validateConfig(context: Context, res: SchemaExportResponse?) {
        val publicKeyStr = getMetaData(context, "com.cloudkit.config.pub")
            ?: throwCKInitException("Public key not found in meta-data")

        val signatureStr = getMetaData(context, "com.cloudkit.config.signature")
            ?: throwCKInitException("Signature not found in meta-data")

        // After this check, res is smart-cast to non-null for the hashing below.
        if (res == null) {
            throwCKInitException("Config data is null")
        }

        val resMd5 = ConfigUtil.toMd5(res)
        CKLogger.i(TAG, "Res Configuration MD5: $resMd5")

        try {
            val publicKey = publicKeyFromString(publicKeyStr)
            // The signed data is the UTF-8 bytes of the digest string, not the raw response.
            val isValid = verifySignature(publicKey, resMd5.toByteArray(), signatureStr)
            if (!isValid) {
                throwCKInitException("Configuration validation failed: Signature mismatch")
            }
            CKLogger.i(TAG, "Configuration validation successful!")
        } catch (e: Exception) {
            CKLogger.e(TAG, "Signature validation failed", e)
            throwCKInitException("Signature validation failed: ${e.message}")
        }
    }
}
