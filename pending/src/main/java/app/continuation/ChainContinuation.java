/*
 * Keeps the state of SettingsPrefs.resolveChain between suspensions; invokeSuspend stores the
 * resumed value and re-enters resolveChain with this same object.
 */
package app.continuation;

import ld.c_2;

/** Continuation of SettingsPrefs#resolveChain. */
public final class ChainContinuation extends c_2 {

    public final SettingsPrefs owner;

    public ChainContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in the sign bit keeps the low bits, so a label of 1 becomes -2147483647, and
        // repeating the OR leaves it unchanged.
        this.label |= Integer.MIN_VALUE;
        return owner.resolveChain(this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;
    public SettingsPrefs nextService;
}
