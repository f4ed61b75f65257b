/*
 * Holds resume state for CallRecordManager.finishRecord and calls back into that method, passing
 * itself, when resumed.
 */
package app.nornedex;

import ld.c_2;

public final class FinishRecordContinuation extends c_2 {
    /**
     * L$0 through I$0 are left public for finishRecord to fill. This class only ever writes result
     * and label.
     */
    public CallRecordManager L$0;
    public String L$1;
    public String L$2;
    public String L$3;
    public String L$4;
    public long J$0;
    public int I$0;
    public Object result;
    public int label;
    public final CallRecordManager this$0;

    public FinishRecordContinuation(CallRecordManager callRecordManager, c_2 continuation) {
        super(continuation);
        this.this$0 = callRecordManager;
    }

    /**
     * Stores the incoming value, then re-enters finishRecord with null for its first three
     * arguments.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Sign bit flags a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.this$0.finishRecord(null, null, null, this);
    }
}
