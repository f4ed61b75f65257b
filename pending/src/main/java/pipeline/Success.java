/*
 * ConnectBlock variant that pairs a value with an int position. Both are fixed at construction.
 */
package pipeline;

public final class Success extends ConnectBlock {
   
   public final Object value;
   
   public final int position;
   
   public Success(int position, Object value) {
      this.value = value;
      this.position = position;
   }
   
}
