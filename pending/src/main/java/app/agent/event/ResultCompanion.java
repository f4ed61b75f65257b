/*
 * Supplies a serializer by returning the shared MessageSerializer.INSTANCE singleton.
 */
package app.agent.event;

import oe.KSerializer;

public final class ResultCompanion {
   
   public final KSerializer serializer() {
      return MessageSerializer.INSTANCE;
   }
   
}
