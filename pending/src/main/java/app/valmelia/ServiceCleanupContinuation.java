/*
 * Continuation for the static OsbotInCallService.playGreeting, carrying the service, a text slot
 * and the resumed value; invokeSuspend stores that value and calls playGreeting with the service
 * and itself.
 */
package app.valmelia;

import com.lorlarix.osbot.tools.nornedex.service.OsbotInCallService;

import ld.c_2;

public final class ServiceCleanupContinuation extends c_2 {
    public OsbotInCallService callService;
    public String text;
    public Object result;
    public int label;
    public final OsbotInCallService service;

    public ServiceCleanupContinuation(OsbotInCallService service, c_2 continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit of label is set; its lower bits are kept.
        this.label |= Integer.MIN_VALUE;
        return OsbotInCallService.playGreeting(this.service, this);
    }
}
