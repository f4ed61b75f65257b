package com.lorlarix.osbot.tools.web;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved state for a suspended BuiltinTools.fetchPage call, including its boolean local.
 */
public final class ToggleContinuation extends ContinuationImpl {
    public boolean Z$0;
    public BuiltinTools L$0;
    public final BuiltinTools this$0;
    public Object result;
    public int resultState;

    public ToggleContinuation(BuiltinTools builtinTools, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = builtinTools;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Mark the continuation as resumed so the suspend function continues from its saved state.
        this.resultState |= Integer.MIN_VALUE;
        // The arguments are placeholders; the resumed call restores them from these fields.
        return this.this$0.fetchPage(null, false, this);
    }
}
