/*
 * Suspension frame for ToolHeatPolicy.initializeDefaults that carries an attempt counter and step
 * label across suspensions.
 */
package app.tools3;

import ld.c_2;

public final class ScheduleContinuation extends c_2 {
    public Object result;

    public int label;
    public int attempt;
    public final ToolHeatPolicy owner;

    public ScheduleContinuation(ToolHeatPolicy toolHeatPolicy, c_2 continuation) {
        super(continuation);
        this.owner = toolHeatPolicy;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Resumes by calling initializeDefaults with null and this frame.
        return this.owner.initializeDefaults(null, this);
    }
}
