/*
 * Holds two Compose snapshot states, the current VoiceState and an untyped edit value, so
 * composables that read them recompose when either one changes.
 */
package app.settings;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotMutationPolicy;
import androidx.compose.runtime.SnapshotStateKt;

public final class VoiceStateHolder {
    public final MutableState<VoiceState> stateFlow;
    public final MutableState<Object> editFlow;

    public VoiceStateHolder() {
        VoiceState voiceState = VoiceState.IDLE;
        SnapshotMutationPolicy build = SnapshotStateKt.structuralEqualityPolicy();
        // Starts in IDLE while editFlow starts as null; both use structural equality.
        this.stateFlow = SnapshotStateKt.mutableStateOf(voiceState, build);
        // Typed as Object, so editFlow accepts any value; under structural equality, writing a
        // value equal to the current one does not count as a change.
        MutableState<Object> MutableBooleanState = SnapshotStateKt.mutableStateOf(null, build);
        this.editFlow = MutableBooleanState;
    }
}
