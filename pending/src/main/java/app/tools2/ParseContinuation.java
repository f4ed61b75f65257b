/*
 * Holds the resume state for a suspended LoadMessageTool.execute call. When resumed, invokeSuspend
 * stores the incoming result, sets the top bit of state, and re-enters execute with this object
 * and two null arguments.
 */
package app.tools2;

import java.io.Serializable;
import ld.c_2;

public final class ParseContinuation extends c_2 {
    public int I$0;
    public final LoadMessageTool owner;
    public int state;
    public Object t1;
    public Serializable t2;
    public Object result;

    public ParseContinuation(LoadMessageTool loadMessageTool, c_2 continuation) {
        super(continuation);
        this.owner = loadMessageTool;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the call as a resumption before re-entering the suspend function.
        this.state |= Integer.MIN_VALUE;
        return owner.execute(null, null, this);
    }
}
