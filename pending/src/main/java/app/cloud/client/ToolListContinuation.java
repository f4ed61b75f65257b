/*
 * Keeps the suspended state of SandboxMcpBridge.installServer, that is a SandboxInfo, the
 * registry, the latest result and the resume label.
 */
package app.cloud.client;

import com.lorlarix.osbot.tools.cloud.model.SandboxInfo;

import ld.ContinuationImpl;

public final class ToolListContinuation extends ContinuationImpl {
    public SandboxInfo info;
    public SandboxMcpBridge registry;
    public Object result;
    public final SandboxMcpBridge owner;
    public int label;

    public ToolListContinuation(SandboxMcpBridge sandboxMcpBridge, ContinuationImpl completion) {
        super(completion);
        this.owner = sandboxMcpBridge;
    }

    /**
     * Saves the result, sets the sign bit of label, and re-enters installServer with a null
     * argument and this continuation.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.installServer(null, this);
    }
}
