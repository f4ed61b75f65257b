/*
 * Supplies a serializer by returning the shared VideoContentSerializer.INSTANCE singleton.
 */
package app.agent.event;

import oe.KSerializer;

public final class MessageCompanion {
   
   public final KSerializer serializer() {
      return VideoContentSerializer.INSTANCE;
   }
   
}
