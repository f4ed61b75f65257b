/*
 * Suspension frame for ReactNativeUiTool.execute that keeps the tool instance and step label
 * across suspensions.
 */
package tools.reactnative;

import ld.c_2;

public final class SpeechContinuation extends c_2 {
    public Object result;

    public int label;
    public ReactNativeUiTool session;
    public final ReactNativeUiTool owner;

    public SpeechContinuation(ReactNativeUiTool reactNativeUiTool, c_2 continuation) {
        super(continuation);
        this.owner = reactNativeUiTool;
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters execute with two null arguments; saved state comes from this frame.
        return this.owner.execute(null, null, this);
    }
}
