/*
 * Chooses between two strings as a three-argument suspend function. invoke builds a fresh instance
 * for each call, stores both strings and runs invokeSuspend at once, which returns the primary
 * string unless it is empty.
 */
package app.agent2;

import ed.Unit;
import jd.Continuation;
import kd.CoroutineSingletons;
import ld.SuspendLambda;
import app.coroutines.util.UIDs;
import sd.Function3;

public final class NonEmptyFallbackFunction extends SuspendLambda implements Function3 {
    public String primary;
    public String fallback;

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String str = (String) obj;
        String str2 = (String) obj2;
        Continuation continuation = (Continuation) obj3;
        // A new instance for each call means separate invocations never share the primary and
        // fallback fields.
        NonEmptyFallbackFunction nonEmptyFallbackFunction = new NonEmptyFallbackFunction(3, continuation);
        nonEmptyFallbackFunction.primary = str;
        nonEmptyFallbackFunction.fallback = str2;
        return nonEmptyFallbackFunction.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        UIDs.throwOnFailure(obj);
        String str = this.primary;
        String str2 = this.fallback;
        // Only an empty primary falls back: ("", "x") gives "x", while (" ", "x") gives " ". A
        // null primary throws NullPointerException at length().
        if (str.length() != 0) {
            return str;
        }
        return str2;
    }

    public NonEmptyFallbackFunction(int arity, Continuation completion) {
        super(arity, completion);
    }
}
