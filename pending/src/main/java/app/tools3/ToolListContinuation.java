/*
 * Suspension frame for ToolRegistry.searchTools, saving the registry, source collection, result
 * list, iterator and current element so the search loop can resume mid-way.
 */
package app.tools3;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ld.c_2;

public final class ToolListContinuation extends c_2 {
    public Object result;

    public int label;
    public ToolRegistry registry;
    public Collection collection;
    public List tools;

    public Iterator tool;
    public Object current;
    public final ToolRegistry owner;

    public ToolListContinuation(ToolRegistry toolRegistry, c_2 continuation) {
        super(continuation);
        this.owner = toolRegistry;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Stores the resumed value, flags label and re-enters searchTools with null and this
        // frame.
        return this.owner.searchTools(null, this);
    }
}
