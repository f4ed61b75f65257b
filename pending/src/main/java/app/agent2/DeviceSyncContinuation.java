/*
 * Stores the paused state of MessageRepository.getContextMessages, including a MessageEntity and
 * an int. invokeSuspend records the resume value, sets the top bit of label and calls
 * getContextMessages back with this object.
 */
package app.agent2;

import app.storage2.MessageEntity;
import ld.ContinuationImpl;

public final class DeviceSyncContinuation extends ContinuationImpl {
    public Object savedObject;
    public MessageEntity session;
    public int savedInt;
    public Object result;
    public int label;
    public final MessageRepository this$0;

    public DeviceSyncContinuation(MessageRepository messageRepository, ContinuationImpl completion) {
        super(completion);
        this.this$0 = messageRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getContextMessages(null, 0, this);
    }
}
