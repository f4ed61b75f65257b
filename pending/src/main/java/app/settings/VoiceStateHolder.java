package app.settings;

import app.task.coroutine.c1_2;
import app.task.coroutine.q0_2;

public final class VoiceStateHolder {
    public final c1_2 stateFlow;
    public final c1_2 editFlow;

    public VoiceStateHolder() {
        VoiceState voiceState = VoiceState.IDLE;
        q0_2 build = q0_2.o;
        // Starts in IDLE while editFlow starts as null; both use the same q0_2.o setting.
        this.stateFlow = m0.p_2.I(voiceState, build);
        c1_2 MutableBooleanState = m0.p_2.I(null, build);
        this.editFlow = MutableBooleanState;
    }
}
