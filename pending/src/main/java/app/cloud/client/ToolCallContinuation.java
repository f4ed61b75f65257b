/*
 * Keeps the suspended state of SandboxMcpBridge.connect: the arguments, context, call id, tool
 * name and registry it carries, plus the latest result and the label.
 */
package app.cloud.client;

import app.background.AppToolException;
import ld.ContinuationImpl;

public final class ToolCallContinuation extends ContinuationImpl {
    public Object arguments;
    public Object context;
    public String callId;
    public SandboxMcpBridge registry;
    public Object result;
    public final SandboxMcpBridge owner;
    public int label;
    public String toolName;

    public ToolCallContinuation(SandboxMcpBridge sandboxMcpBridge, ContinuationImpl completion) {
        super(completion);
        this.owner = sandboxMcpBridge;
    }

    /**
     * AppToolException is declared because re-entering connect may throw it; the null arguments
     * are placeholders, and this object holds the saved values.
     */
    @Override
    public final Object invokeSuspend(Object obj) throws AppToolException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.connect(null, null, this);
    }
}
