/*
 * Suspension frame for ToolRegistry.activateOnDemand that keeps the tool being activated and the
 * step label.
 */
package app.tools3;

import ld.c_2;

public final class ToolDefinitionContinuation extends c_2 {
    public Object result;

    public ToolDefinition2 tool;
    public int label;
    public final ToolRegistry owner;

    public ToolDefinitionContinuation(ToolRegistry toolRegistry, c_2 continuation) {
        super(continuation);
        this.owner = toolRegistry;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The null argument is passed on resume; the tool is read back from this frame.
        return this.owner.activateOnDemand(null,  this);
    }
}
