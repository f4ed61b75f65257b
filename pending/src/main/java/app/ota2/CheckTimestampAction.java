/*
 * Suspend lambda that writes a fixed timestamp under PreferenceKeys.lastCheckTimeKey on the object
 * it receives as its first argument. create binds the timestamp and that argument into a fresh
 * instance. invoke builds such an instance and runs its body at once. invokeSuspend does the
 * single write without suspending.
 */
package app.ota2;

import app.coroutines.util.ComposeHelpers;

import ed.Unit;

import jd.Continuation;

import kd.CoroutineSingletons;

import ld.SuspendLambda;

import sd.Function2;

public final class CheckTimestampAction extends SuspendLambda implements Function2 {
   
   public final long timestamp;
   
   public Object value;
   
   public CheckTimestampAction(long timestamp, Continuation continuation) {
      super(2, continuation);
      this.timestamp = timestamp;
   }
   
   @Override
   public final Continuation create(Object obj, Continuation continuation) {
CheckTimestampAction action = new CheckTimestampAction(timestamp, continuation);
      // The receiver is kept here so that invokeSuspend can cast it back and write to it.
      action.value = obj;
      return action;
   }
   
   @Override
   public final Object invoke(Object obj, Object obj2) {
CheckTimestampAction action = (CheckTimestampAction)create((t3.b_2)obj, (Continuation)obj2);
      Unit unit = Unit.INSTANCE;
      action.invokeSuspend(unit);
      return unit;
   }
   
   @Override
   public final Object invokeSuspend(Object result) {
Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ComposeHelpers.throwIfFailure(result);
      t3.b_2 actionBlock = (t3.b_2)value;
      actionBlock.c(PreferenceKeys.lastCheckTimeKey, new Long(timestamp));
      return Unit.INSTANCE;
   }
   
}
