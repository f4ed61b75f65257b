/*
 * Keeps the suspended state of BuiltinTools.execute: the ExecutionContext, url, payload, index and
 * tool it carries, along with the latest result and the resume label.
 */
package app.cloud.client;

import app.tools3.ExecutionContext;
import com.lorlarix.osbot.tools.web.BuiltinTools;
import ld.ContinuationImpl;

public final class WebFetchContinuation extends ContinuationImpl {
    public ExecutionContext session;
    public String url;
    public String payload;
    public int index;
    public Object result;
    public final BuiltinTools owner;
    public int label;
    public BuiltinTools tool;

    public WebFetchContinuation(BuiltinTools builtinTools, ContinuationImpl completion) {
        super(completion);
        this.owner = builtinTools;
    }

    /**
     * Saves the incoming result, sets the sign bit of label, and calls execute again with null
     * placeholders and this object, whose fields carry the saved values.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, null, this);
    }
}
