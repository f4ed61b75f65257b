/*
 * Holds the state of a suspended SettingsFlowMapper.emit call; on resumption it records the result
 * and calls emit again with itself as the continuation.
 */
package app.calls.data;

import app.call.settings.SettingsFlowMapper;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectStateOne extends ContinuationImpl {
   public Object result;
   public int label;
   public final SettingsFlowMapper mapper;

   public CollectStateOne(SettingsFlowMapper mapper, Continuation continuation) {
      super(continuation);
      this.mapper = mapper;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets label's top bit before re-entry; emit gets null as its value argument.
      this.label |= Integer.MIN_VALUE;
      return this.mapper.emit(null, this);
   }
}
