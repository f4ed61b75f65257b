/*
 * Resumption frame for ConnectContinuation.runGroups, with fields for an iterator, the current
 * item, a RoomConfiguration step, a ConnectContinuation and intermediate values. On resume it
 * stores the result in groupValue, sets the high bit of groupState and re-enters runGroups on
 * owner.
 */
package pipeline;

import java.io.Serializable;
import java.util.Iterator;

import ld.ContinuationImpl;

public final class GroupContinuation extends ContinuationImpl {
   
   public Object groupItem;
   
   public Iterator groupIterator;
   
   public Serializable groupSerial;
   
   public Object groupValue;
   
   public RoomConfiguration groupStep;
   
   public Object groupResult;
   
   public ConnectContinuation group;
   
   public final ConnectContinuation owner;
   
   public int groupState;
   
   public GroupContinuation(ConnectContinuation owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }
   
   @Override
   public final Object invokeSuspend(Object result) {
groupValue = result;
      groupState |= 0x80000000;
      return owner.runGroups(this);
   }
   
}
