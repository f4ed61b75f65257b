/*
 * Opens a private SharedPreferences file from the given Context when constructed and keeps it in
 * prefs for callers.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class CtaPrefs {
    public final SharedPreferences prefs;

    public CtaPrefs(Context context) {
        prefs = context.getSharedPreferences("osbot_cta_prefs", Context.MODE_PRIVATE);
    }

}
