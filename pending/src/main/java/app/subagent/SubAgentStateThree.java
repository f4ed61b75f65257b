/*
 * Resume point for SubAgentHelper.unregisterAgent, with manager and name slots; invokeSuspend
 * keeps the resumed result, sets label's top bit and re-enters unregisterAgent with null arguments
 * and itself.
 */
package app.subagent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SubAgentStateThree extends ContinuationImpl {
   public SubAgentManager manager;
   public String name;
   public Object result;
   public int label;
   public final SubAgentHelper helper;

   public SubAgentStateThree(SubAgentHelper helper, ContinuationImpl continuation) {
      super(continuation);
      this.helper = helper;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.helper.unregisterAgent(null, null, this);
   }
}
