/*
 * Flow wrapper that routes each collection of an upstream flow through a SetContainsCollector.
 * That collector is built from the downstream collector, the stored string and a flag derived from
 * mode.
 */
package app.ota2;

import ed.Unit;

import app.auth.Flow;
import app.auth.FlowCollector;

import jd.Continuation;

import kd.CoroutineSingletons;

public final class FilteredFlow implements Flow {
   
   public final Flow upstream;
   
   public final String predicate;
   
   public final int mode;
   
   public FilteredFlow(Flow upstream, String predicate,int mode) {
      this.mode = mode;
      this.upstream = upstream;
      this.predicate = predicate;
   }
   
   @Override
   public final Object collect(FlowCollector collector, Continuation continuation) {
      // Mode 0 gives the collector flag 0. Every other mode, for example 2 or -1, gives flag 1.
      switch(this.mode) {
         case 0: {
            SetContainsCollector setCollector = new SetContainsCollector(collector, predicate,0);
            Object collected = upstream.collect(setCollector,continuation);
            // The suspension marker is passed through so that the caller suspends. Any other
            // upstream return is replaced by Unit.
            return collected != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : collected;
         }
         default: {
            SetContainsCollector setCollector = new SetContainsCollector(collector, predicate,1);
            Object collected = upstream.collect(setCollector,continuation);
            return collected != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : collected;
         }
      }
   }
   
}
