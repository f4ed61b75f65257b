/*
 * Resumption frame for the static ConnectContinuation.runUpdate, with fields for a step value, an
 * owner, a flow and a result. On resume it stores the result in stepResult, sets the high bit of
 * stepState and calls runUpdate with owner, null and itself.
 */
package pipeline;

import ld.ContinuationImpl;

public final class OwnerContinuation extends ContinuationImpl {
   
   public Object stepValue;
   
   public ConnectContinuation stepOwner;
   
   public de.r_2 stepFlow;
   
   public final ConnectContinuation owner;
   
   public Object stepResult;
   
   public int stepState;
   
   public OwnerContinuation(ConnectContinuation owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }
   
   @Override
   public final Object invokeSuspend(Object result) {
stepResult = result;
      stepState |= 0x80000000;
      return ConnectContinuation.runUpdate(owner,null,this);
   }
   
}
