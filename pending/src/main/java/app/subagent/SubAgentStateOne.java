/*
 * Resume point for SubAgentHelper.loadConfig: invokeSuspend records the resumed result, sets
 * label's top bit and calls loadConfig with a null argument and itself as continuation.
 */
package app.subagent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SubAgentStateOne extends ContinuationImpl {
   public Object result;
   public int label;
   public final SubAgentHelper helper;

   public SubAgentStateOne(SubAgentHelper helper, ContinuationImpl continuation) {
      super(continuation);
      this.helper = helper;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.helper.loadConfig(null, this);
   }
}
