/*
 * Keeps the state of SettingsPrefs.iterate across suspensions; invokeSuspend saves the resumed
 * value, sets the sign bit of label and calls iterate(null, this).
 */
package app.continuation;

import java.util.Iterator;
import java.util.List;

import ld.c_2;

/** Continuation of SettingsPrefs#iterate. */
public final class IteratorContinuation extends c_2 {

    public final SettingsPrefs owner;

    public IteratorContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.iterate(null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;

    public Object key;
    /**
     * iterator and items are raw types, so the elements they yield come back as Object and must be
     * cast by whoever reads them.
     */
    public Iterator iterator;
    public Object item;
    public List items;
    public String name;
    public Object result2;
}
