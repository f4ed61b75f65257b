/*
 * Resumption frame for ConnectContinuation.load. On resume it stores the result in loadValue, sets
 * the high bit of loadState and calls load on loadSource with itself. loadOwner is not assigned
 * here.
 */
package pipeline;

import ld.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
   
   public Object loadValue;
   
   public final ConnectContinuation loadSource;
   
   public int loadState;
   
   public ConnectContinuation loadOwner;
   
   public LoadContinuation(ConnectContinuation loadSource, ContinuationImpl completion) {
      super(completion);
      this.loadSource = loadSource;
   }
   
   @Override
   public final Object invokeSuspend(Object result) {
loadValue = result;
      loadState |= 0x80000000;
      return loadSource.load(this);
   }
   
}
