/*
 * Suspension frame for ToolExecutor.executeTool that keeps the request, session, response, current
 * tool, tool name and context across each suspension.
 */
package app.tools3;

import java.util.Iterator;

import ld.c_2;

public final class AgentLoopContinuation extends c_2 {
    public Object response;
    public Object session;
    public Object request;
    public ToolDefinition2 tool;
    /**
     * Holds the iterator itself, so a loop over tools can continue from the same position after
     * resuming.
     */
    public Iterator toolIterator;
    public String toolName;
    public Object context;

    public Object result;
    public int label;
    public final ToolExecutor owner;

    public AgentLoopContinuation(ToolExecutor toolExecutor, c_2 continuation) {
        super(continuation);
        this.owner = toolExecutor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters with null for all three arguments; the real values come from this frame's
        // fields.
        return this.owner.executeTool(null, null, null, this);
    }

}
