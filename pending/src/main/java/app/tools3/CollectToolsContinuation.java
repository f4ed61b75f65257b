/*
 * Suspension frame for ToolRegistry.getAvailableDefinitions, saving the registry, collection,
 * list, iterator and current definition so a loop over tools can resume where it stopped.
 */
package app.tools3;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ld.c_2;

public final class CollectToolsContinuation extends c_2 {
    public final ToolRegistry owner;
    public ToolRegistry registry;
    public Collection current;
    public List tools;
    public Iterator tool;
    public Object collection;
    public ToolDefinition2 definition;

    public Object result;
    public int label;

    public CollectToolsContinuation(ToolRegistry toolRegistry, c_2 continuation) {
        super(continuation);
        this.owner = toolRegistry;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The null first argument is not reused; on resume the method works from the saved fields
        // and the stored result.
        return this.owner.getAvailableDefinitions(null, this);
    }
}
