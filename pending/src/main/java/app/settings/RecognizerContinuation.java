/*
 * Suspension frame for VolcAsrEngine.connectWithToken, keeping its step label, engine reference
 * and flag between suspensions.
 */
package app.settings;

import ld.c_2;

public final class RecognizerContinuation extends c_2 {
    public Object result;

    public int label;
    public VolcAsrEngine recognizer;
    public boolean enabled;
    public final VolcAsrEngine owner;

    public RecognizerContinuation(VolcAsrEngine volcAsrEngine, c_2 continuation) {
        super(continuation);
        this.owner = volcAsrEngine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // On resume, the method is called again with false and this frame, so it reads its saved
        // state from the fields here rather than from arguments.
        return VolcAsrEngine.connectWithToken(this.owner, false, this);
    }
}
