/*
 * Holds the DataStore Preferences keys for the ota2 settings. There is a Long last check time,
 * written by CheckTimestampAction, and String keys for the downloaded APK path, ignored versions
 * and check frequency. Stored values are matched by these name strings, so renaming a key loses
 * the data saved under the old name.
 */
package app.ota2;

import android.content.Context;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

public final class PreferenceKeys {
   
   public final Context context;
   
   public static final Preferences.Key<Long> lastCheckTimeKey = PreferencesKeys.longKey("last_check_time");
   
   public static final Preferences.Key<String> downloadedApkPathKey = PreferencesKeys.stringKey("downloaded_apk_path");
   
   public static final Preferences.Key<String> ignoredVersionsKey = PreferencesKeys.stringKey("ignored_versions");
   
   public static final Preferences.Key<String> otaCheckFrequencyKey = PreferencesKeys.stringKey("ota_check_frequency");
   
   public PreferenceKeys(Context context) {
      this.context = context;
   }
   
}
