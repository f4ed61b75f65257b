/*
 * Supplies ToolStatus's serializer by reading its cached serializer delegate and casting the value
 * to KSerializer.
 */
package app.agent.event;

import com.lorlarix.osbot.agent.model.ToolStatus;

import oe.KSerializer;

public final class ToolStatusCompanion {
   
   public final KSerializer serializer() {
      return (KSerializer)ToolStatus.$cachedSerializer$delegate.getValue();
   }
   
}
