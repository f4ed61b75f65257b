package app.mcp;

import android.media.projection.MediaProjection;
import android.util.Log;

/**
 * Only logs when the projection stops. Nothing is released here.
 */
public final class ProjectionStopCallback extends MediaProjection.Callback {
    @Override
    public final void onStop() {
        Log.d("ScreenshotTool", "MediaProjection stopped");
    }
}
