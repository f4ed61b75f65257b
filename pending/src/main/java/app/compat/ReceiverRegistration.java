/*
 * Registers broadcast receivers and starts foreground services through Context. A not-exported
 * request that names no permission is turned into a guard by an app-specific permission.
 */
package app.compat;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

@SuppressWarnings("UnusedReturnValue")
public abstract class ReceiverRegistration {

    public static Intent registerReceiverCompat(
            Context context,
            BroadcastReceiver receiver,
            IntentFilter filter,
            String broadcastPermission,
            Handler scheduler,
            int flags) {
        // If ContextUtils.checkOpPermission does not report that permission as granted, a
        // RuntimeException is thrown; otherwise the receiver is registered without flags.
        if ((flags & Context.RECEIVER_NOT_EXPORTED) != 0 && broadcastPermission == null) {
            // Non-exported receivers are guarded by an app-specific permission instead
            var compatPermission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
            if (ContextUtils.checkOpPermission(context, compatPermission) != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException(
                        "Permission " + compatPermission +
                                " is required by your application to receive broadcasts, please add it to your manifest"
                );
            }
            return context.registerReceiver(receiver, filter, compatPermission, scheduler);
        }
        // Every other flag is dropped except RECEIVER_VISIBLE_TO_INSTANT_APPS: RECEIVER_EXPORTED
        // alone (2) forwards 0, while exported plus visible (3) forwards 1.
        return context.registerReceiver(
                receiver, filter, broadcastPermission, scheduler, flags & Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
    }

    public static ComponentName startForegroundServiceCompat(Context context, Intent service) {
        return context.startForegroundService(service);
    }
}
