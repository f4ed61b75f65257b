/*
 * Suspend lambda that starts or stops a VoiceSession's voice input manager. One class covers every
 * action, and an integer kind picks which one runs. create builds a fresh copy with the same host
 * and kind, tied to a new continuation. invoke runs that copy's invokeSuspend at once.
 * invokeSuspend does the work and returns Unit without suspending, so the caller gets its result
 * immediately.
 */
package app.agent.chat;

import app.coroutines.util.ComposeHelpers;

import coroutines.CoroutineScope;

import lang.Unit;

import continuations.Continuation;

import intrinsics.CoroutineSingletons;

import internal.SuspendLambda;

import functions.Function2;

public final class ActionRunner extends SuspendLambda implements Function2
{
	/**
	 * Picks the action: 1 or 2 start voice input, while 0, 3 or any other value stop it; it is
	 * fixed at construction.
	 */
	public final int kind;
	public final VoiceSession host;

	public ActionRunner(VoiceSession voiceSession, Continuation continuation, int kind)
	{
		// Arity 2 matches Function2, whose two arguments are the coroutine scope and the
		// continuation.
		super(2, continuation);
		this.kind = kind;
		this.host = voiceSession;
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation)
	{
		// Each branch keeps the current kind, except that any value above 3 becomes 4, which
		// invokeSuspend still treats as a stop.
		switch (this.kind)
		{
			case 0:
				return new ActionRunner(this.host, continuation, 0);
			case 1:
				return new ActionRunner(this.host, continuation, 1);
			case 2:
				return new ActionRunner(this.host, continuation, 2);
			case 3:
				return new ActionRunner(this.host, continuation, 3);
			default:
				return new ActionRunner(this.host, continuation, 4);
		}
	}

	@Override
	public final Object invoke(Object obj, Object obj2)
	{
		int kind = this.kind;
		CoroutineScope coroutineScope = (CoroutineScope)obj;
		Continuation continuation = (Continuation) obj2;
		// Every branch does the same thing: it makes a copy through create, runs it right away and
		// returns Unit, because invokeSuspend finishes without suspending.
		switch (kind)
		{
			case 0:
				ActionRunner Wrapper = (ActionRunner) this.create(coroutineScope, continuation);
				Unit unit2 = Unit.INSTANCE;
				Wrapper.invokeSuspend(unit2);
				return unit2;
			case 1:
				ActionRunner Wrapper2 = (ActionRunner) this.create(coroutineScope, continuation);
				Unit unit4 = Unit.INSTANCE;
				Wrapper2.invokeSuspend(unit4);
				return unit4;
			case 2:
				ActionRunner Wrapper3 = (ActionRunner) this.create(coroutineScope, continuation);
				Unit unit6 = Unit.INSTANCE;
				Wrapper3.invokeSuspend(unit6);
				return unit6;
			case 3:
				ActionRunner Wrapper4 = (ActionRunner) this.create(coroutineScope, continuation);
				Unit unit8 = Unit.INSTANCE;
				Wrapper4.invokeSuspend(unit8);
				return unit8;
			default:
				ActionRunner Wrapper5 = (ActionRunner) this.create(coroutineScope, continuation);
				Unit unit10 = Unit.INSTANCE;
				Wrapper5.invokeSuspend(unit10);
				return unit10;
		}
	}

	@Override
	public final Object invokeSuspend(Object obj)
	{
		int kind = this.kind;
		Unit unit = Unit.INSTANCE;
		VoiceSession voiceSession = this.host;
		switch (kind)
		{
			case 0:
				CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
				// The resumed value goes through throwIfFailure before the manager is touched, so
				// the action runs only after that check returns.
				ComposeHelpers.throwIfFailure(obj);
				voiceSession.voiceInputManager.stop();
				break;
			case 1:
				CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
				ComposeHelpers.throwIfFailure(obj);
				voiceSession.voiceInputManager.start();
				break;
			case 2:
				CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
				ComposeHelpers.throwIfFailure(obj);
				voiceSession.voiceInputManager.start();
				break;
			case 3:
				CoroutineSingletons coroutineSingletons4 = CoroutineSingletons.COROUTINE_SUSPENDED;
				ComposeHelpers.throwIfFailure(obj);
				voiceSession.voiceInputManager.stop();
				break;
			default:
				CoroutineSingletons coroutineSingletons5 = CoroutineSingletons.COROUTINE_SUSPENDED;
				ComposeHelpers.throwIfFailure(obj);
				voiceSession.voiceInputManager.stop();
				break;
		}
		return unit;
	}
}
