/*
 * Suspension frame for ToolHeatPolicy.reloadState, keeping the flow reference and step label while
 * reloading waits.
 */
package app.tools3;

import app.auth.s0_2;
import ld.c_2;

public final class StateFlowContinuation extends c_2 {
    public Object result;

    public int label;
    public s0_2 flow;
    public final ToolHeatPolicy owner;

    public StateFlowContinuation(ToolHeatPolicy toolHeatPolicy, c_2 continuation) {
        super(continuation);
        this.owner = toolHeatPolicy;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // After saving the value and flagging label, reloadState is re-entered with this frame.
        return this.owner.reloadState(this);
    }
}
