/*
 * Resumption frame for ConnectContinuation.fetch. On resume it stores the result in fetchValue,
 * sets the high bit of fetchState and calls fetch on fetchSource with itself. fetchOwner is not
 * assigned in this class.
 */
package pipeline;

import ld.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
   
   public Object fetchValue;
   
   public ConnectContinuation fetchOwner;
   
   public final ConnectContinuation fetchSource;
   
   public int fetchState;
   
   public FetchContinuation(ConnectContinuation fetchSource, ContinuationImpl completion) {
      super(completion);
      this.fetchSource = fetchSource;
   }
   
   @Override
   public final Object invokeSuspend(Object result) {
fetchValue = result;
      fetchState |= 0x80000000;
      return fetchSource.fetch(this);
   }
   
}
