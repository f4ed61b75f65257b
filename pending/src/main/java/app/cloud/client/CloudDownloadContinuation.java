/*
 * Keeps the suspended state of AgentTool.upload: the byte data, name and path it carries, the
 * latest result and the resume label.
 */
package app.cloud.client;

import app.browser.AgentTool;
import java.io.FileNotFoundException;
import ld.ContinuationImpl;

public final class CloudDownloadContinuation extends ContinuationImpl {
    public byte[] data;
    public String name;
    public Object result;
    public final AgentTool owner;
    public String path;
    public int label;

    public CloudDownloadContinuation(AgentTool agentTool, ContinuationImpl completion) {
        super(completion);
        this.owner = agentTool;
    }

    /**
     * FileNotFoundException is declared because re-entering upload may raise it; the arguments are
     * placeholders, and this object holds the saved values.
     */
    @Override
    public final Object invokeSuspend(Object obj) throws FileNotFoundException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.upload(null, null, null, this);
    }
}
