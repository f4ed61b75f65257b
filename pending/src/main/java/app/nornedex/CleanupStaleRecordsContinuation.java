/*
 * Holds resume state for CallRecordManager.cleanupStaleRecords and calls back into that method,
 * passing itself, when resumed.
 */
package app.nornedex;

import java.util.List;
import ld.c_2;

public final class CleanupStaleRecordsContinuation extends c_2 {
    /**
     * L$0 and L$1 are left public for the manager method to fill. This class only writes result
     * and label.
     */
    public Object L$0;
    public List L$1;
    public Object result;
    public int label;
    public final CallRecordManager this$0;

    public CleanupStaleRecordsContinuation(CallRecordManager callRecordManager, c_2 continuation) {
        super(continuation);
        this.this$0 = callRecordManager;
    }

    /**
     * Stores the incoming value in result before re-entering cleanupStaleRecords.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Sign bit flags a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.this$0.cleanupStaleRecords(this);
    }
}
