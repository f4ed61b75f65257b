/*
 * Resumption frame for SettingsFlowMapper.emit. On resume it stores the result in value, sets the
 * high bit of state and calls emit again with null and this frame.
 */
package app.ota2;

import app.call.settings.SettingsFlowMapper;

import ld.ContinuationImpl;

public final class SampleEmitContinuation extends ContinuationImpl {
   
   public final SettingsFlowMapper emitter;
   
   public Object value;
   
   public int state;
   
   public SampleEmitContinuation(SettingsFlowMapper emitter, jd.Continuation completion) {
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
