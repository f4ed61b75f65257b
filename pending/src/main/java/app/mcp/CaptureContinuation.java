package app.mcp;

import android.content.Context;
import android.media.projection.MediaProjection;

import app.continuation.Continuation;

/**
 * Resume state for ScreenCaptureHolder.capture. invokeSuspend stores the resumed value and calls
 * capture again with this object and a null first argument.
 */
public final class CaptureContinuation extends Continuation {
    public Context context;
    public MediaProjection projection;
    public Object result;
    public final ScreenCaptureHolder outer;
    public ScreenCaptureHolder owner;
    public int stateFlags;

    public CaptureContinuation(ScreenCaptureHolder screenCaptureHolder, Continuation continuation) {
        super(continuation);
        outer = screenCaptureHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws Exception {
        result = obj;
        // The sign bit marks this continuation as being resumed
        stateFlags |= 0x80000000;
        return outer.capture(null, this);
    }
}
