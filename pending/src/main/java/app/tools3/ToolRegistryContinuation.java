/*
 * Suspension frame for ToolRegistry.getEnabledOnDemandTools that saves the registry, collection,
 * iterator and current element, so iteration over tools can continue after a suspension.
 */
package app.tools3;

import java.util.Collection;
import java.util.Iterator;

import ld.c_2;

public final class ToolRegistryContinuation extends c_2 {

    public Object result;

    public int label;
    public ToolRegistry registry;
    public Collection collection;
    public Iterator iterator;
    public Object current;
    public final ToolRegistry owner;

    public ToolRegistryContinuation(ToolRegistry toolRegistry, c_2 continuation) {
        super(continuation);
        this.owner = toolRegistry;
    }


    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // On resume the method is called with only this frame.
        return this.owner.getEnabledOnDemandTools(this);
    }

}
