/*
 * Resume point for SendMessageTool.execute: stores the resumed result, sets label's top bit and
 * calls execute again with null arguments and itself as continuation, alongside text and message
 * slots.
 */
package app.chat3;

import agent.messages.UniversalMessage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChatStreamState extends ContinuationImpl {
   public String text;
   public UniversalMessage message;
   public Object result;
   public int label;
   public final SendMessageTool tool;

   public ChatStreamState(SendMessageTool tool, ContinuationImpl continuation) {
      super(continuation);
      this.tool = tool;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.tool.execute(null, null, this);
   }
}
