/*
 * Suspension frame for ToolExecutor.checkPermission, keeping a step, key and step label between
 * suspensions.
 */
package app.tools3;

import ld.c_2;

public final class AgentStepContinuation extends c_2 {
    public Object step;
    public Object result;

    public int label;
    public String key;
    public Object toolIterator;
    public final ToolExecutor owner;

    public AgentStepContinuation(ToolExecutor toolExecutor, c_2 continuation) {
        super(continuation);
        this.owner = toolExecutor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The resumed value is stored in toolIterator, then checkPermission is re-entered with
        // null arguments and this frame.
        this.toolIterator = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.checkPermission(null, null, this);
    }
}
