/*
 * Keeps the suspended state of SandboxClient.createSandbox, that is a serializer, a spare state
 * slot, the latest result and the label, and resumes that call.
 */
package app.cloud.client;

import oe.KSerializer;
import ld.ContinuationImpl;

public final class AgentStepContinuation extends ContinuationImpl {
    public KSerializer serializer;
    public Object result;
    public int label;
    public Object state;
    public final SandboxClient owner;

    public AgentStepContinuation(SandboxClient sandboxClient, ContinuationImpl completion) {
        super(completion);
        this.owner = sandboxClient;
    }

    /**
     * Records the result, sets the sign bit of label while keeping its low bits, then re-enters
     * createSandbox with placeholder arguments and this object.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.createSandbox(null, 0, this);
    }
}
