/*
 * ConnectBlock variant that carries a Throwable, set once at construction.
 */
package pipeline;

public final class Failure extends ConnectBlock {
   
   public final Throwable error;
   
   public Failure(Throwable error) {
      this.error = error;
   }
   
}
