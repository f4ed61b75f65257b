/*
 * Resume point for AgentTool.execute on the owner: invokeSuspend records the resumed result, sets
 * label's top bit and re-enters execute with null arguments, passing itself as the continuation.
 */
package app.subagent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SubAgentStateFive extends ContinuationImpl {
   public AgentTool tool;
   public Object savedValue;
   public StringBuilder output;
   public Object result;
   public int label;
   public final AgentTool owner;

   public SubAgentStateFive(AgentTool owner, ContinuationImpl continuation) {
      super(continuation);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.execute(null, null, this);
   }
}
