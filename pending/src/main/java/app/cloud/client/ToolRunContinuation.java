/*
 * Keeps the suspended state of SandboxMcpBridge.waitUntilReady: an index, the registry, a
 * SandboxInfo, the latest result and the label.
 */
package app.cloud.client;

import com.lorlarix.osbot.tools.cloud.model.SandboxInfo;

import ld.ContinuationImpl;

public final class ToolRunContinuation extends ContinuationImpl {
    public int index;
    public SandboxMcpBridge registry;
    public Object result;
    public final SandboxMcpBridge owner;
    public SandboxInfo info;
    public int label;

    public ToolRunContinuation(SandboxMcpBridge sandboxMcpBridge, ContinuationImpl completion) {
        super(completion);
        this.owner = sandboxMcpBridge;
    }

    /**
     * Records the result, marks label with its sign bit, and calls waitUntilReady again with null
     * placeholders and this object as continuation.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.waitUntilReady(null, null, this);
    }
}
