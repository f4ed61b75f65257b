/*
 * Resumption frame for SettingsFlowMapper.emit. On resume it saves the result in source, sets the
 * high bit of emitState and calls emit again with null and this frame.
 */
package pipeline;

import app.call.settings.SettingsFlowMapper;

import ld.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
   
   public Object source;
   
   public final SettingsFlowMapper emitter;
   
   public int emitState;
   
   public EmitContinuation(SettingsFlowMapper emitter, jd.Continuation completion) {
      super(completion);
      this.emitter = emitter;
   }
   
   @Override
   public final Object invokeSuspend(Object result) {
source = result;
      emitState |= 0x80000000;
      return emitter.emit(null,this);
   }
   
}
