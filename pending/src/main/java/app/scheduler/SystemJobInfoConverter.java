/*
 * Holds a scheduler setting object and a ComponentName that points at SystemJobService, built from
 * the application context so it carries the app's own package; the log tag is computed once at
 * class load.
 */
package app.scheduler;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

import v4.r_2;
import v4.t_2;

public final class SystemJobInfoConverter {
    public static final String TAG;
    public final t_2 schedulerConfig;
    public final ComponentName componentName;

    static {
        String fg = r_2.f("SystemJobInfoConverter");
        TAG = fg;
    }

    public SystemJobInfoConverter(Context context, t_2 schedulerConfig) {
        this.schedulerConfig = schedulerConfig;
        Context applicationContext = context.getApplicationContext();
        // Uses the application context rather than the passed one, so the stored name does not
        // depend on which component created the converter.
        this.componentName = new ComponentName(applicationContext, SystemJobService.class);
    }
}
