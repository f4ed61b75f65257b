/*
 * Suspension frame for VoiceRecognizer.finishRecognition: it keeps the step label and saved
 * locals, and on resume stores the incoming value and re-enters that method with this frame.
 */
package app.settings;

import ld.c_2;

public final class ProcessContinuation extends c_2 {
    public Object result;

    public int label;
    public String text;
    public VoiceRecognizer processor;
    public final VoiceRecognizer owner;

    public ProcessContinuation(VoiceRecognizer voiceRecognizer, c_2 continuation) {
        super(continuation);
        this.owner = voiceRecognizer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORs in the sign bit, leaving the step number in the lower bits unchanged.
        this.label |= Integer.MIN_VALUE;
        return VoiceRecognizer.finishRecognition(this.owner, null, this);
    }
}
