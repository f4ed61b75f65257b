/*
 * Keeps the state of SettingsPrefs.processOffset between suspensions; invokeSuspend saves the
 * resumed value, sets the sign bit of label and calls processOffset(null, this).
 */
package app.continuation;

import ld.c_2;

/** Continuation of SettingsPrefs#processOffset. */
public final class ProcessOffsetContinuation extends c_2 {

    public final SettingsPrefs owner;

    public ProcessOffsetContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.processOffset(null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;
    /**
     * offset is a long and flag a boolean, so they hold 0L and false until something sets them.
     */
    public long offset;
    public SettingsPrefs nextService;
    public boolean flag;
    public Object value;
}
