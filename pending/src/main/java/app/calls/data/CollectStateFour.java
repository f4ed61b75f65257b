/*
 * Saves the resumed result and re-enters SettingsFlowMapper.emit with itself as the continuation,
 * so emit can continue from the saved label.
 */
package app.calls.data;

import app.call.settings.SettingsFlowMapper;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectStateFour extends ContinuationImpl {
   public Object result;
   public int label;
   public final SettingsFlowMapper mapper;

   public CollectStateFour(SettingsFlowMapper mapper, Continuation continuation) {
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
