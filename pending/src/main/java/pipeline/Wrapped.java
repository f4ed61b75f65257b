/*
 * SandboxClient subtype that carries one ConnectBlock result, such as Success, Failure or Idle.
 */
package pipeline;

public final class Wrapped extends SandboxClient {
   
   public final ConnectBlock result;
   
   public Wrapped(ConnectBlock result) {
      this.result = result;
   }
   
}
