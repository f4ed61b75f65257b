/*
 * Logs every cloud SDK event, with error events at error level showing code and message and all
 * others at debug level.
 */
package app.di

import android.util.Log
import com.xiaomi.cloudkit.common.Event
import com.xiaomi.cloudkit.common.EventListener

internal class CloudKitEventListener : EventListener {
    override fun onEvent(event: Event) {
        if (event is Event.ErrorEvent) {
            Log.e("CloudKitHelper", "CloudKit error: code=${event.errorCode}, msg=${event.errorMsg}")
        } else {
            Log.d("CloudKitHelper", "CloudKit event: $event")
        }
    }
}
