/*
 * Continuation for MIoTSpecParser.refreshAll whose fields hold a set, an iterator, an index, a
 * size and the current item alongside the parser; invokeSuspend writes only result and label
 * before calling refreshAll(null, null, this).
 */
package miot.spec;

import java.util.Iterator;
import java.util.Set;

import ld.c_2;

public final class ServiceSetContinuation extends c_2 {
    public MIoTSpecParser owner;
    public Object result;
    public final MIoTSpecParser owner2;
    public Set services;
    public int size;
    public Object result2;
    public Iterator iterator;
    public int index;
    public Object item;
    public int label;

    public ServiceSetContinuation(MIoTSpecParser mIoTSpecParser, c_2 continuation) {
        super(continuation);
        this.owner2 = mIoTSpecParser;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only bit 31, so a label of 2 becomes 0x80000002.
        this.label |= Integer.MIN_VALUE;
        return this.owner2.refreshAll(null, null, this);
    }
}
