/*
 * Resumption frame for ConnectContinuation.process, with fields for input and intermediate state.
 * On resume it saves the result in processValue, sets the high bit of processLabel and re-enters
 * process on processOwner.
 */
package pipeline;

import ld.ContinuationImpl;

public final class ProcessContinuation extends ContinuationImpl {
   
   public Object processInput;
   
   public final ConnectContinuation processOwner;
   
   public Object processState;
   
   public int processLabel;
   
   public Object processValue;
   
   public ProcessContinuation(ConnectContinuation processOwner, ContinuationImpl completion) {
      super(completion);
      this.processOwner = processOwner;
   }
   
   @Override
   public final Object invokeSuspend(Object result) {
processValue = result;
      processLabel |= 0x80000000;
      return processOwner.process(this);
   }
   
}
