/*
 * Supplies a serializer by returning the shared ImageContentSerializer.INSTANCE singleton.
 */
package app.agent.event;

import oe.KSerializer;

public final class UsageCompanion {
   
   public final KSerializer serializer() {
      return ImageContentSerializer.INSTANCE;
   }
   
}
