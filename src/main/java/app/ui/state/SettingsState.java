/*
 * Exposes settings flags as read-only StateFlows: enabled starts true and visible starts false,
 * and each is readable through its Flow view. text is a read-only StateFlow holding an empty
 * string, and no writable handle to it is kept.
 */
package app.ui.state;

import android.content.Context;

import access.AccessClient;
import app.agent2.AccountRepository;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class SettingsState {
    public final StateFlow<Boolean> enabledFlow;
    public final MutableStateFlow<Boolean> enabled = StateFlowKt.MutableStateFlow(Boolean.TRUE);
    public final MutableStateFlow<Boolean> visible = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    public final StateFlow<String> text = FlowKt.asStateFlow(StateFlowKt.MutableStateFlow(""));
    /**
     * This view reads the same MutableStateFlow as visible, so any write to visible shows up here.
     */
    public final StateFlow<Boolean> visibleFlow = FlowKt.asStateFlow(this.visible);

    public SettingsState(Context context, AccessClient isWebViewPausedSync, AccountRepository webViewPaused) {
        // Field initializers run before the constructor body, so enabled already holds its flow
        // when this view wraps it.
        this.enabledFlow = FlowKt.asStateFlow(this.enabled);
    }
}
