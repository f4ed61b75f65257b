/*
 * Keeps the suspended state of AgentTool.download, that is the secret and token strings, the
 * latest result and the resume label.
 */
package app.cloud.client;

import app.browser.AgentTool;
import ld.ContinuationImpl;

public final class CloudTokenContinuation extends ContinuationImpl {
    public String secret;
    public Object result;
    public final AgentTool owner;
    public String token;
    public int label;

    public CloudTokenContinuation(AgentTool agentTool, ContinuationImpl completion) {
        super(completion);
        this.owner = agentTool;
    }

    /**
     * Saves the result, sets the sign bit of label, and re-enters download with null arguments and
     * this object.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.download(null, null, null, this);
    }
}
