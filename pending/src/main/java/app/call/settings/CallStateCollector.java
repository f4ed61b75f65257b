/*
 * Writes one boolean flag into a settings object from inside a Kotlin coroutine. A call to invoke
 * builds a fresh copy through create, which stores the received object in preferences. It then
 * runs that copy's invokeSuspend at once, and the result is always Unit. Nothing in the body
 * suspends, so the write happens before invoke returns.
 */
package app.call.settings;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that passes enabled, together with a settings key, to c on the object it
 * receives. Mode 0 uses primaryEnabledKey and any other mode uses secondaryEnabledKey.
 */
public final class CallStateCollector extends SuspendLambda
implements Function2 {
    /**
     * Only zero versus non-zero matters, because create rebuilds any non-zero mode as 1; a mode of
     * 5 therefore behaves exactly like 1.
     */
    public final int mode;
    public final boolean enabled;
    /**
     * Stays null on the instance built by the constructor and is filled in only by create, so
     * invokeSuspend must run on a copy that create returned.
     */
    public Object preferences;

    public CallStateCollector(boolean bl, Continuation continuation, int n) {
        // Arity 2 matches Function2's two arguments, the settings receiver and the continuation.
        super(2, continuation);
        this.mode = n;
        this.enabled = bl;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        switch (this.mode) {
            default: {
                final CallStateCollector callStateCollector = new CallStateCollector(this.enabled, (Continuation)continuation, 1);
                callStateCollector.preferences = object;
                return (Continuation)callStateCollector;
            }
            case 0: {
                final CallStateCollector callStateCollector2 = new CallStateCollector(this.enabled, (Continuation)continuation, 0);
                callStateCollector2.preferences = object;
                return (Continuation)callStateCollector2;
            }
        }
    }

    @Override
    public final Object invoke(Object create, Object obj) {
        final int mode = this.mode;
        // The receiver must be a t3.b_2; any other type fails here with a ClassCastException
        // before any copy is made.
        final t3.b_2 prefs = (t3.b_2)create;
        final Continuation continuation = (Continuation)obj;
        switch (mode) {
            default: {
                final CallStateCollector callStateCollector = (CallStateCollector)this.create(prefs, continuation);
                final Unit instance = Unit.INSTANCE;
                // The copy's return value is ignored, and Unit is returned directly, because the
                // body always finishes without suspending.
                callStateCollector.invokeSuspend(instance);
                return instance;
            }
            case 0: {
                final CallStateCollector callStateCollector2 = (CallStateCollector)this.create(prefs, continuation);
                final Unit instance2 = Unit.INSTANCE;
                callStateCollector2.invokeSuspend(instance2);
                return instance2;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object o) {
        final int mode = this.mode;
        final Unit instance = Unit.INSTANCE;
        final boolean enabled = this.enabled;
        switch (mode) {
            default: {
                final CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the coroutine was resumed with a failure, so c is never reached
                // after an error.
                ResultKt.throwOnFailure(o);
                ((t3.b_2)this.preferences).c(AgentSettingKeys.secondaryEnabledKey, enabled);
                // Returning Unit rather than a suspension marker tells the caller the write is
                // already complete.
                return instance;
            }
            case 0: {
                final CoroutineSingletons suspended2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(o);
                ((t3.b_2)this.preferences).c(AgentSettingKeys.primaryEnabledKey, enabled);
                return instance;
            }
        }
    }
}
