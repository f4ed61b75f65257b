/*
 * Continuation state for AgentEventProcessor.commitMessages.
 */
package app.agent.chat;

import java.util.List;

import internal.ContinuationImpl;

public final class ListContinuation extends ContinuationImpl
{
	public List items;
	public final AgentEventProcessor owner;
	public AgentEventProcessor step;
	public Object result;
	public int label;

	public ListContinuation(AgentEventProcessor agentEventProcessor, continuations.Continuation continuation)
	{
		super(continuation);
		this.owner = agentEventProcessor;
	}

	@Override
	public final Object invokeSuspend(Object obj)
	{
		this.result = obj;
		// Sets the sign bit of label, then re-enters commitMessages with null arguments and this
		// object, which holds the saved list, step and result.
		this.label |= Integer.MIN_VALUE;
		return this.owner.commitMessages(null, null, null, this);
	}
}
