/*
 * Stateless ConnectBlock variant, exposed as one shared INSTANCE.
 */
package pipeline;

public final class Idle extends ConnectBlock {
   
   public static final Idle INSTANCE = new Idle();
   
}
