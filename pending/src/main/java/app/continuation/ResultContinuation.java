/*
 * Resumes TaskEventRouter.handleAssistantReply: invokeSuspend saves the delivered value, sets the
 * sign bit of label and calls handleAssistantReply(null, this) on the router held in owner.
 */
package app.continuation;

import app.events.TaskEventRouter;
import app.ixnetra.serializers.MiJiaAssistantChunk;
import ld.c_2;

/** Continuation of TaskEventRouter#handleAssistantReply. */
public final class ResultContinuation extends c_2 {

    public final TaskEventRouter owner;

    /**
     * The parent continuation is typed jd.d_2 here rather than c_2, and it is handed unchanged to
     * the superclass constructor.
     */
    public ResultContinuation(TaskEventRouter owner, jd.d_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.handleAssistantReply(null, this);
    }

    public int label;
    public Object result;

    public MiJiaAssistantChunk response;
    public TaskEventRouter source;
}
