/*
 * Resumption frame for ConnectContinuation.transform, with fields for input, state and an owner
 * reference. On resume it saves the result in transformValue, sets the high bit of transformLabel
 * and calls transform on transformSource with two nulls and itself.
 */
package pipeline;

import ld.ContinuationImpl;

public final class TransformContinuation extends ContinuationImpl {
   
   public final ConnectContinuation transformSource;
   
   public ConnectContinuation transformOwner;
   
   public Object transformValue;
   
   public Object transformInput;
   
   public int transformLabel;
   
   public Object transformState;
   
   public TransformContinuation(ConnectContinuation transformSource, ContinuationImpl completion) {
      super(completion);
      this.transformSource = transformSource;
   }
   
   @Override
   public final Object invokeSuspend(Object result) {
transformValue = result;
      transformLabel |= 0x80000000;
      return transformSource.transform(null,null,this);
   }
   
}
