/*
 * Continuation state for AgentEventProcessor.loadHistory: invokeSuspend saves the resumed value,
 * sets the sign bit of label and re-enters loadHistory with null arguments and this object.
 */
package app.agent.chat;

import internal.ContinuationImpl;

public final class StepContinuation extends ContinuationImpl
{
	public final AgentEventProcessor owner;
	public Object result;
	public int label;

	public StepContinuation(AgentEventProcessor agentEventProcessor, continuations.Continuation continuation)
	{
		super(continuation);
		this.owner = agentEventProcessor;
	}

	@Override
	public final Object invokeSuspend(Object obj)
	{
		this.result = obj;
		this.label |= Integer.MIN_VALUE;
		return this.owner.loadHistory(null, null, this);
	}
}
