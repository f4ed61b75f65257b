/*
 * Continuation for OsbotInCallService.speak, holding the service, a second service slot, an
 * AudioTrack, a state word and the resumed value; invokeSuspend stores the value and calls
 * speak(null, this).
 */
package app.valmelia;

import android.media.AudioTrack;

import com.lorlarix.osbot.tools.nornedex.service.OsbotInCallService;

import java.util.concurrent.atomic.AtomicInteger;

import ld.c_2;

public final class AudioPlaybackContinuation extends c_2 {
    public OsbotInCallService callService;
    public Object result;
    public final OsbotInCallService service;
    public int state;
    public AudioTrack track;

    public AudioPlaybackContinuation(OsbotInCallService service, c_2 continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORing in Integer.MIN_VALUE sets only bit 31, so a state of 2 becomes 0x80000002 and the
        // low bits stay intact.
        this.state |= Integer.MIN_VALUE;
        AtomicInteger atomicInteger = OsbotInCallService.counter;
        return this.service.speak(null, this);
    }
}
