/*
 * Keeps the suspended state of AgentTool.execute: the cloud tool, bucket, name, path and
 * ExecutionContext it carries, plus the latest result and label.
 */
package app.cloud.client;

import app.browser.AgentTool;
import app.tools3.ExecutionContext;
import ld.ContinuationImpl;

public final class CloudFileContinuation extends ContinuationImpl {
    public AgentTool cloud;
    public String bucket;
    public String name;
    public Object result;
    public final AgentTool owner;
    public String path;
    public ExecutionContext session;
    public int label;

    public CloudFileContinuation(AgentTool agentTool, ContinuationImpl completion) {
        super(completion);
        this.owner = agentTool;
    }

    /**
     * Stores the incoming result, sets label's sign bit, and calls execute again with null
     * arguments and this continuation.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, null, this);
    }
}
