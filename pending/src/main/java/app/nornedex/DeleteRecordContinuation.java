/*
 * Holds resume state for CallRecordManager.deleteRecord and calls back into that method, passing
 * itself, when resumed.
 */
package app.nornedex;

import ld.c_2;

public final class DeleteRecordContinuation extends c_2 {
    public String L$0;
    public Object result;
    public int label;
    public final CallRecordManager this$0;

    public DeleteRecordContinuation(CallRecordManager callRecordManager, c_2 continuation) {
        super(continuation);
        this.this$0 = callRecordManager;
    }

    /**
     * Saves the incoming value, then re-enters deleteRecord with null for its string argument and
     * this object as the last argument.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Sign bit flags a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.this$0.deleteRecord(null, this);
    }
}
