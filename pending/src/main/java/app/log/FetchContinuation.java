package app.log;

import agent.AgentConfig;

import app.continuation.Continuation;

/**
 * Resume state for AgentTool.fetch. Resuming re-enters fetch with this object so it can read its
 * stored fields and result.
 */
public final class FetchContinuation extends Continuation {
    public String key;
    public final AgentTool outer;
    public AgentConfig loader;
    public String tag;
    public Object result;
    public int stateFlags;

    public FetchContinuation(AgentTool agentTool, Continuation continuation) {
        super(continuation);
        outer = agentTool;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The sign bit marks this continuation as being resumed
        stateFlags |= 0x80000000;
        return outer.fetch(null, null, this);
    }
}
