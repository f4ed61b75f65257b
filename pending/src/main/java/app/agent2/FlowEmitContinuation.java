/*
 * Carries the resume value and label for SettingsCollector.emit. When resumed it saves the value,
 * sets the top bit of label and calls emit again with a null item and itself.
 */
package app.agent2;

import app.calls.data.SettingsCollector;
import jd.Continuation;
import ld.ContinuationImpl;

public final class FlowEmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SettingsCollector this$0;

    public FlowEmitContinuation(SettingsCollector settingsCollector, Continuation completion) {
        super(completion);
        this.this$0 = settingsCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
