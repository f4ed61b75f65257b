/*
 * Supplies a serializer by returning the shared AudioContentSerializer.INSTANCE singleton.
 */
package app.agent.event;

import oe.KSerializer;

public final class ToolCallCompanion {
   
   public final KSerializer serializer() {
      return AudioContentSerializer.INSTANCE;
   }
   
}
