package com.lorlarix.osbot.ui.settings;

import androidx.compose.runtime.MutableState;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

// Copies a value between two setting states; the class id picks the direction and conversion.
public final class SettingSyncContinuation extends SuspendLambda implements Function2 {
    /**
     * Ids 0 to 6 copy from $temp into $target; higher ids do the opposite and fill $temp from
     * $target.
     */
    public final int $r8$classId;
    public final MutableState $target;
    public final MutableState $temp;

    /**
     * The first state becomes $temp and the second $target; swapping them reverses the direction
     * of every copy.
     */
    public SettingSyncContinuation(MutableState mutableState, MutableState mutableState2, Continuation continuation, int i) {
        super(2, continuation);
        this.$r8$classId = i;
        this.$temp = mutableState;
        this.$target = mutableState2;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Each new instance keeps both states and the id; any id above 8 becomes 9, which runs the
        // same branch.
        switch (this.$r8$classId) {
            case 0:
                return new SettingSyncContinuation(this.$temp, this.$target, continuation, 0);
            case 1:
                return new SettingSyncContinuation(this.$temp, this.$target, continuation, 1);
            case 2:
                return new SettingSyncContinuation(this.$temp, this.$target, continuation, 2);
            case 3:
                return new SettingSyncContinuation(this.$temp, this.$target, continuation, 3);
            case 4:
                return new SettingSyncContinuation(this.$temp, this.$target, continuation, 4);
            case 5:
                return new SettingSyncContinuation(this.$temp, this.$target, continuation, 5);
            case 6:
                return new SettingSyncContinuation(this.$temp, this.$target, continuation, 6);
            case 7:
                return new SettingSyncContinuation(this.$temp, this.$target, continuation, 7);
            case 8:
                return new SettingSyncContinuation(this.$temp, this.$target, continuation, 8);
            default:
                return new SettingSyncContinuation(this.$temp, this.$target, continuation, 9);
        }
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // A fresh instance is created on every call, so each launch starts from the beginning and
        // runs once.
        int i = this.$r8$classId;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                return ((SettingSyncContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((SettingSyncContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((SettingSyncContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((SettingSyncContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((SettingSyncContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 5:
                return ((SettingSyncContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 6:
                return ((SettingSyncContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 7:
                return ((SettingSyncContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 8:
                return ((SettingSyncContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((SettingSyncContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    /**
     * Nothing here suspends, so every branch finishes right away and returns Unit.
     */
    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        MutableState mutableState = this.$temp;
        MutableState mutableState2 = this.$target;
        switch (this.$r8$classId) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the coroutine was resumed with a failure, before any state is
                // touched.
                ResultKt.throwOnFailure(obj);
                // Ids 0 to 4 copy the value unchanged, so both states must accept the same type.
                mutableState2.setValue(mutableState.getValue());
                break;
            case 1:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                mutableState2.setValue(mutableState.getValue());
                break;
            case 2:
                CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                mutableState2.setValue(mutableState.getValue());
                break;
            case 3:
                CoroutineSingletons coroutineSingletons4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                mutableState2.setValue(mutableState.getValue());
                break;
            case 4:
                CoroutineSingletons coroutineSingletons5 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                mutableState2.setValue(mutableState.getValue());
                break;
            case 5:
                CoroutineSingletons coroutineSingletons6 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                // $temp must hold a Number, which is written as double text: 1 becomes "1.0" and
                // 0.75 stays "0.75".
                mutableState2.setValue(String.valueOf(((Number) mutableState.getValue()).doubleValue()));
                break;
            case 6:
                CoroutineSingletons coroutineSingletons7 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                // Written as whole-number text; a Double of 2.9 becomes "2", so the fraction is
                // dropped.
                mutableState2.setValue(String.valueOf(((Number) mutableState.getValue()).intValue()));
                break;
            case 7:
                CoroutineSingletons coroutineSingletons8 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                // Fills $temp only when it is empty and $target is not, so text already typed is
                // never overwritten. Both states must hold non-null Strings.
                if (((String) mutableState.getValue()).length() == 0 && ((String) mutableState2.getValue()).length() > 0) {
                    mutableState.setValue(mutableState2.getValue());
                    break;
                }
                break;
            case 8:
                CoroutineSingletons coroutineSingletons9 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                if (((String) mutableState.getValue()).length() == 0 && ((String) mutableState2.getValue()).length() > 0) {
                    mutableState.setValue(mutableState2.getValue());
                    break;
                }
                break;
            default:
                CoroutineSingletons coroutineSingletons10 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                if (((String) mutableState.getValue()).length() == 0 && ((String) mutableState2.getValue()).length() > 0) {
                    mutableState.setValue(mutableState2.getValue());
                    break;
                }
                break;
        }
        return unit;
    }
}
