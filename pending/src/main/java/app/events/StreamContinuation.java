/*
 * Holds the suspended state of TaskEventRouter.handleTaskEvent. invokeSuspend stores the result,
 * sets the sign bit of label, and calls handleTaskEvent again with null and itself.
 */
package app.events;

import app.agent.event.AgentEvent;

public final class StreamContinuation extends ld.c_2 {
    public TaskEventRouter state;
    public AgentEvent request;
    public Object result;
    public int label;
    public final TaskEventRouter store;

    public StreamContinuation(TaskEventRouter store, jd.d_2 completion) {
        super(completion);
        this.store = store;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.store.handleTaskEvent(null, this);
    }
}
