/*
 * Resume point for SubAgentHelper.registerAgent, holding manager and definition slots;
 * invokeSuspend keeps the resumed result, sets label's top bit and calls registerAgent again with
 * null arguments and itself as continuation.
 */
package app.subagent;

import com.lorlarix.osbot.subagent.model.SubSolsaNex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SubAgentStateTwo extends ContinuationImpl {
   public SubAgentManager manager;
   public SubSolsaNex definition;
   public Object result;
   public int label;
   public final SubAgentHelper helper;

   public SubAgentStateTwo(SubAgentHelper helper, ContinuationImpl continuation) {
      super(continuation);
      this.helper = helper;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.helper.registerAgent(null, null, this);
   }
}
