package com.lorlarix.osbot.tools.web;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved state for a suspended PageLoader.load call; L$0 and I$0 hold its locals across the
 * suspension.
 */
public final class LoaderContinuation extends ContinuationImpl {
    public int I$0;
    public Object L$0;
    public final PageLoader this$0;
    public Object result;
    public int resultState;

    public LoaderContinuation(PageLoader pageLoader, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = pageLoader;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Mark the continuation as resumed so the suspend function continues from its saved state.
        this.resultState |= Integer.MIN_VALUE;
        // load is static, so the owning loader is passed first; the other arguments come back from
        // this object.
        return PageLoader.load(this.this$0, null, 0, null, this);
    }
}
