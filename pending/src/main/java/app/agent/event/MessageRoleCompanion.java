/*
 * Supplies MessageRole's serializer by reading its cached serializer delegate and casting the
 * value to KSerializer.
 */
package app.agent.event;

import com.lorlarix.osbot.agent.model.MessageRole;

import oe.KSerializer;

public final class MessageRoleCompanion {
   
   public final KSerializer serializer() {
      return (KSerializer)MessageRole.$cachedSerializer$delegate.getValue();
   }
   
}
