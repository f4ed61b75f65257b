/*
 * Stores the resumed value and a label for SettingsFlowMapper.emit. invokeSuspend sets the sign
 * bit of label and calls emit on the held mapper with a null first argument.
 */
package app.rn;

import app.call.settings.SettingsFlowMapper;

public final class FlowCollectContinuation extends ld.c_2 {
    public final SettingsFlowMapper flow;
    public Object result;
    public int label;

    public FlowCollectContinuation(SettingsFlowMapper flowMapper, jd.d_2 continuation) {
        super(continuation);
        this.flow = flowMapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
