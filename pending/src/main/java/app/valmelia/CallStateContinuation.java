/*
 * Continuation for the static OsbotInCallService.waitForAudioMode, keeping the service, a label, a
 * state word and the resumed value; invokeSuspend calls that method again with the service and
 * itself.
 */
package app.valmelia;

import com.lorlarix.osbot.tools.nornedex.service.OsbotInCallService;

import ld.c_2;

public final class CallStateContinuation extends c_2 {
    public OsbotInCallService callService;
    public int label;
    public Object result;
    public final OsbotInCallService service;
    public int state;

    public CallStateContinuation(OsbotInCallService service, c_2 continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the top bit, so a state of 1 becomes 0x80000001.
        this.state |= Integer.MIN_VALUE;
        return OsbotInCallService.waitForAudioMode(this.service, this);
    }
}
