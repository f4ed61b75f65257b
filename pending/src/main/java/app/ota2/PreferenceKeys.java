package app.ota2;

import android.content.Context;

import app.util.AppUtils;

/**
 * Preference keys used by the update checks. The keys are static and shared by every instance, and
 * only the context is per instance.
 */
public final class PreferenceKeys {
   
   public final Context context;
   
   public static final t3.d_2 lastCheckTimeKey = new t3.d_2("last_check_time");
   
   public static final t3.d_2 downloadedApkPathKey = AppUtils.createNamedKey("downloaded_apk_path");
   
   public static final t3.d_2 ignoredVersionsKey = new t3.d_2("ignored_versions");
   
   public static final t3.d_2 otaCheckFrequencyKey = AppUtils.createNamedKey("ota_check_frequency");
   
   public PreferenceKeys(Context context) {
      this.context = context;
   }
   
}
