/*
 * Resumption frame for AppUtils.invokeAllSuspend, with fields for an iterator, the current item, a
 * collector and a label. On resume it stores the result in item, sets the label's high bit and
 * re-enters invokeAllSuspend.
 */
package pipeline;

import java.io.Serializable;
import java.util.Iterator;

import app.util5.AppUtils;

import ld.ContinuationImpl;

public final class CollectContinuation extends ContinuationImpl {
   
   public Iterator iterator;
   
   public Object item;
   
   public Serializable collector;
   
   public int label;
   
   public CollectContinuation(jd.Continuation completion) {
      super(completion);
   }
   
   @Override
   public final Object invokeSuspend(Object result) {
item = result;
      label |= 0x80000000;
      return AppUtils.invokeAllSuspend(null,null,this);
   }
   
}
