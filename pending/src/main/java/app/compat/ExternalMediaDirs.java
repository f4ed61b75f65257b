/*
 * Returns the context's external media directories by calling Context.getExternalMediaDirs
 * directly.
 */
package app.compat;

import android.content.Context;

import java.io.File;

public abstract class ExternalMediaDirs {

    public static File[] getExternalMediaDirs(Context context) {
        return context.getExternalMediaDirs();
    }

}
