/*
 * Continuation state for VolcTokenProvider.getToken, which also keeps a lock handle and a provider
 * reference across suspension; invokeSuspend saves the resumed value, sets the sign bit of label
 * and calls getToken again with itself.
 */
package app.coroutines;

import internal.ContinuationImpl;

import sync.LockHandle;

public final class ContinuationRunner extends ContinuationImpl
{
	public LockHandle lock;
	public final VolcTokenProvider owner;
	public VolcTokenProvider step;
	public Object result;
	public int label;

	public ContinuationRunner(VolcTokenProvider provider, continuations.Continuation continuation)
	{
		super(continuation);
		this.owner = provider;
	}

	@Override
	public final Object invokeSuspend(Object obj)
	{
		this.result = obj;
		this.label |= Integer.MIN_VALUE;
		return this.owner.getToken(this);
	}
}
