/*
 * Supplies a serializer by returning the shared ToolCallSerializer.INSTANCE singleton.
 */
package app.agent.event;

import oe.KSerializer;

public final class EmptyCompanion {
   
   public final KSerializer serializer() {
      return ToolCallSerializer.INSTANCE;
   }
   
}
