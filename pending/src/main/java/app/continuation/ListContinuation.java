/*
 * Holds the state of SettingsPrefs.processList between suspensions; invokeSuspend saves the
 * resumed value, sets the sign bit of label and re-enters processList(null, this).
 */
package app.continuation;

import java.util.List;

import ld.c_2;

/** Continuation of SettingsPrefs#processList. */
public final class ListContinuation extends c_2 {

    public final SettingsPrefs owner;

    public ListContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.processList(null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;

    /**
     * count and index default to 0 and, like items and copies, keep their values across resumes,
     * since invokeSuspend touches only result and label.
     */
    public int count;
    public int index;
    public Object item;
    public List items;
    public List copies;
    public Object result2;
}
