package app.valmelia;

import android.media.AudioManager;

import com.lorlarix.osbot.tools.nornedex.service.OsbotInCallService;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reading the static counter still forces OsbotInCallService to initialize if it has not yet.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Focus changes are not acted on; only the service's shared counter is read.
        AtomicInteger counter = OsbotInCallService.requestIdCounter;
    }
}
