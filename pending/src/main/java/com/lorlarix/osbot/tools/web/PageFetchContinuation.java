package com.lorlarix.osbot.tools.web;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved state for a suspended BuiltinTools.execute call; the fields keep its locals across the
 * suspension.
 */
public final class PageFetchContinuation extends ContinuationImpl {
    public String url;
    public int I$0;
    public BuiltinTools L$0;
    public final BuiltinTools this$0;
    public Object result;
    public int resultState;

    public PageFetchContinuation(BuiltinTools builtinTools, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = builtinTools;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Mark the continuation as resumed so the suspend function continues from its saved state.
        this.resultState |= Integer.MIN_VALUE;
        // Nulls are passed because the resumed call reads its inputs back from this object.
        return this.this$0.execute(null, null, this);
    }
}
