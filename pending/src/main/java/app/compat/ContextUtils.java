/*
 * Static helpers for permission checks, color state list loading and exported receiver
 * registration. checkOpPermission requires the plain platform permission first and consults
 * AppOpsManager only when z2.j.d yields an op. getColorStateList shares a cache in p_2.b, guarded
 * by the p_2.c monitor, and falls back to b3.j.b when no list is inflated.
 */
package app.compat;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import app.tasks.p_2;

import z2.a0_2;
import z2.b0_2;

@SuppressWarnings({"deprecation", "unused"})
public abstract class ContextUtils {

    public static final Object lock = null;

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        // Below API 33 POST_NOTIFICATIONS is not a runtime permission, so the result of a0_2.a
        // decides instead of checkPermission.
        if (Build.VERSION.SDK_INT < 33 &&
                TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission)) {
            return a0_2.a(new b0_2(context).a)
                    ? PackageManager.PERMISSION_GRANTED
                    : PackageManager.PERMISSION_DENIED;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int checkOpPermission(Context context, String permission) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        // A null from z2.j.d ends the check with GRANTED, because holding the permission is then
        // enough.
        var op = z2.j.d(permission);
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }

        // If the context reports no package name, the first package registered for this uid is
        // used, and a null or empty list yields DENIED.
        if (packageName == null) {
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packages == null || packages.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packages[0];
        }

        int callingUid = Process.myUid();
        String callingPackage = context.getPackageName();
        int mode;
        if (callingUid == uid && j3.b_2.a(callingPackage, packageName)) {
            // From API 29 the op is checked twice: first for Binder.getCallingUid with the
            // package, then, only if that was MODE_ALLOWED, for this uid with the package from
            // z2.k_2.b.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppOpsManager appOpsManager = z2.k_2.c(context);
                mode = z2.k_2.a(
                        appOpsManager, op, Binder.getCallingUid(), packageName);
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    mode = z2.k_2.a(appOpsManager, op, uid, z2.k_2.b(context));
                }
            } else {
                mode = z2.j.c(z2.j.a(context, AppOpsManager.class), op, packageName);
            }
        } else {
            mode = z2.j.c(z2.j.a(context, AppOpsManager.class), op, packageName);
        }
        // -2: the permission is held but its app op is not allowed
        return mode == AppOpsManager.MODE_ALLOWED ? PackageManager.PERMISSION_GRANTED
                : -2;
    }

    public static ColorStateList getColorStateList(
            Context context,
            int id) {
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        var key = new b3.l_2(res, theme);
        ColorStateList cached;
        synchronized (p_2.c) {
            SparseArray entry = (SparseArray) p_2.b.get(key);
            if (entry != null && entry.size() > 0) {
                b3.k_2 colorEntry = (b3.k_2) entry.get(id);
                if (colorEntry != null) {
                    // A cached entry is reused only if it was stored under an equal Configuration
                    // and the same theme: a null theme matches a stored 0, and otherwise
                    // theme.hashCode() must equal the stored value.
                    if (colorEntry.b.equals(res.getConfiguration())
                            && ((theme == null && colorEntry.c == 0)
                            || (theme != null && colorEntry.c == theme.hashCode()))) {
                        cached = colorEntry.a;
                    } else {
                        entry.remove(id);
                        cached = null;
                    }
                } else {
                    cached = null;
                }
            } else {
                cached = null;
            }
        }
        if (cached != null) {
            return cached;
        }
        // p_2.a holds a reusable TypedValue, which is created and stored on first use.
        TypedValue value = (TypedValue) p_2.a.get();
        if (value == null) {
            value = new TypedValue();
            p_2.a.set(value);
        }
        res.getValue(id, value, true);
        ColorStateList colorStateList;
        // Types 28 to 31 are the TypedValue color-int range, so plain colors skip XML inflation
        // and go to b3.j.b. Any other type is parsed as color-state-list XML.
        if (value.type < 28 || value.type > 31) {
            XmlResourceParser parser = res.getXml(id);
            try {
                colorStateList = b3.c_2.a(res, parser, theme);
            } catch (Exception e) {
                Log.w("ResourcesCompat",
                        "Failed to inflate ColorStateList, leaving it to the framework", e);
                colorStateList = null;
            }
        } else {
            colorStateList = null;
        }
        // Only a non-null inflated list is cached. The lock is taken again because the inflation
        // ran outside it.
        if (colorStateList != null) {
            synchronized (p_2.c) {
                SparseArray cacheEntry = (SparseArray) p_2.b.get(key);
                if (cacheEntry == null) {
                    cacheEntry = new SparseArray<>();
                    p_2.b.put(key, cacheEntry);
                }
                cacheEntry.append(id, new b3.k_2(colorStateList, key.a.getConfiguration(), theme));
            }
            return colorStateList;
        }
        return b3.j.b(res, id, theme);
    }

    public static void registerReceiverExported(
            Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Before API 33, RECEIVER_EXPORTED carries no not-exported bit, so ReceiverRegistration
        // skips its permission guard and forwards the flags masked to 0.
        if (Build.VERSION.SDK_INT >= 33) {
            a3.f_2.a(context, receiver, filter, null, null, Context.RECEIVER_EXPORTED);
        } else {
            ReceiverRegistration.registerReceiverCompat(context, receiver, filter, null, null, Context.RECEIVER_EXPORTED);
        }
    }

}
