package app.permission

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeout

/**
 * Queues permission and consent requests on channels and waits for their answers.
 */
class PermissionManager(private val context: Context) {
    /**
     * Unlimited capacity means send never suspends, so callers wait only for the answer, never for
     * a consumer to pick up the request.
     */
    val permissionRequests = Channel<PermissionRequest>(capacity = Channel.UNLIMITED)
    val consentRequests = Channel<ConsentRequest>(capacity = Channel.UNLIMITED)

    /**
     * Request user consent for an action.
     */
    suspend fun requestConsent(action: String, details: String): Boolean {
        val request = ConsentRequest(action, details)
        consentRequests.send(request)

        return try {
            // 5 * 60 * 1000 = 300000 ms. The timeout or any other non-cancellation exception counts as a refusal,
            // and the request stays in the queue.
            withTimeout(5 * 60 * 1000) { // 5 minute timeout
                request.resultChannel.receive()
            }
        } catch (e: Exception) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Log.w("PermissionManager", "Consent request timed out or failed: $action", e)
            false
        }
    }

    /**
     * Check if a permission is currently granted.
     */
    fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Request a permission.
     * Suspends until the request is answered or times out.
     * 
     * @return true if the permission was granted, false otherwise.
     */
    suspend fun requestPermission(permission: String): Boolean {
        // Already granted — return immediately
        if (hasPermission(permission)) {
            // Permissions already granted never reach the queue, so no answer is waited for.
            return true
        }

        // Queue the request
        android.util.Log.d("PermissionManager", "Requesting permission: $permission")
        val request = PermissionRequest(permission)
        permissionRequests.send(request)

        // Suspend until the request is answered
        return try {
            // Same 300000 ms limit as consent; a timeout or other failure is reported as not
            // granted.
            withTimeout(5 * 60 * 1000) { // 5 minute timeout
                request.resultChannel.receive()
            }
        } catch (e: Exception) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Log.w("PermissionManager", "Permission request timed out or failed: $permission", e)
            false
        }
    }
}
