/*
 * Resumption frame for SetContainsCollector.emit. On resume it saves the result in value, sets the
 * high bit of state and re-enters emit with null and this frame.
 */
package app.ota2;

import ld.ContinuationImpl;

public final class LimitEmitContinuation extends ContinuationImpl {
   
   public final SetContainsCollector emitter;
   
   public Object value;
   
   public int state;
   
   public LimitEmitContinuation(SetContainsCollector emitter, jd.Continuation completion) {
      super(completion);
      this.emitter = emitter;
   }
   
   @Override
   public final Object invokeSuspend(Object result) {
value = result;
      state |= 0x80000000;
      return emitter.emit(null,this);
   }
   
}
