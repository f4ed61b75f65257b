/*
 * Keeps the suspended state of SandboxClient.downloadFile: the SandboxInfo, HttpResponse and
 * SandboxClient it carries, plus the latest result and the label.
 */
package app.cloud.client;

import com.lorlarix.osbot.tools.cloud.model.SandboxInfo;

import io.ktor.client.statement.HttpResponse;
import ld.ContinuationImpl;

public final class SandboxStatusContinuation extends ContinuationImpl {
    public SandboxInfo info;
    public Object result;
    public final SandboxClient owner;
    public int label;
    public HttpResponse response;
    public SandboxClient sandbox;

    public SandboxStatusContinuation(SandboxClient sandboxClient, ContinuationImpl completion) {
        super(completion);
        this.owner = sandboxClient;
    }

    /**
     * Records the result, marks label with its sign bit while keeping the low bits, and re-enters
     * downloadFile with null arguments and this object.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.downloadFile(null, null, this);
    }
}
