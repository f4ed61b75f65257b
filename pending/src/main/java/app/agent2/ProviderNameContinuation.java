/*
 * Holds the paused state of MessageRepository.trimMessages, namely a repository, a provider name
 * and an int. On resume it saves the value, sets the top bit of label and calls trimMessages with
 * null, zero and itself.
 */
package app.agent2;

import ld.ContinuationImpl;

public final class ProviderNameContinuation extends ContinuationImpl {
    public MessageRepository repository;
    public String providerName;
    public int savedInt;
    public Object result;
    public int label;
    public final MessageRepository this$0;

    public ProviderNameContinuation(MessageRepository messageRepository, ContinuationImpl completion) {
        super(completion);
        this.this$0 = messageRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.trimMessages(null, 0, this);
    }
}
