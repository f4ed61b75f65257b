package com.lorlarix.osbot.tools.web;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved state for a suspended BuiltinTools.fetchViaJina call, keeping the host across the
 * suspension.
 */
public final class ConnectContinuation extends ContinuationImpl {
    public String host;
    public final BuiltinTools this$0;
    public Object result;
    public int resultState;

    public ConnectContinuation(BuiltinTools builtinTools, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = builtinTools;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Mark the continuation as resumed so the suspend function continues from its saved state.
        this.resultState |= Integer.MIN_VALUE;
        // The null argument is restored from this object on resume.
        return this.this$0.fetchViaJina(null, this);
    }
}
