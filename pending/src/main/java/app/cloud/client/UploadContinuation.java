/*
 * Keeps the suspended state of SandboxManager.writeFile: the repository, path, name and byte data
 * it carries, plus the latest result and label.
 */
package app.cloud.client;

import ld.ContinuationImpl;

public final class UploadContinuation extends ContinuationImpl {
    public SandboxManager repository;
    public String path;
    public String name;
    public byte[] data;
    public Object result;
    public final SandboxManager owner;
    public int label;

    public UploadContinuation(SandboxManager sandboxManager, ContinuationImpl completion) {
        super(completion);
        this.owner = sandboxManager;
    }

    /**
     * Stores the result, sets label's sign bit while keeping its low bits, and re-enters writeFile
     * with null arguments and this continuation.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.writeFile(null, null, null, this);
    }
}
