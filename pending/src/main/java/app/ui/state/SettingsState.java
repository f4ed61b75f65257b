package app.ui.state;

import android.content.Context;

import app.agent2.AccountRepository;
import app.auth.a0_2;
import app.auth.g0;
import app.auth.s0_2;

/**
 * Its constructor arguments are not stored in any field.
 */
public final class SettingsState {
    public final a0_2 enabledFlow;
    public final s0_2 enabled = g0.b(Boolean.TRUE);
    public final s0_2 visible = g0.b(Boolean.FALSE);
    public final a0_2 text = g0.d(g0.b(""));
    /**
     * visibleFlow wraps visible, so visible must be declared above it. Java runs field
     * initializers in declaration order.
     */
    public final a0_2 visibleFlow = g0.d(this.visible);

    public SettingsState(Context context, BrowserActionRequest isWebViewPausedSync, AccountRepository webViewPaused) {
        // By the time the constructor body runs, the initializers have already set enabled.
        this.enabledFlow = g0.d(this.enabled);
    }
}
