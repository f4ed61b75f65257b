/*
 * Holds the resume state for a suspended BuiltinTools.execute call. When resumed, invokeSuspend
 * stores the incoming result, sets the top bit of state, and calls execute again with this object
 * and two nulls.
 */
package app.tools2;

import com.lorlarix.osbot.tools.web.BuiltinTools;
import ld.c_2;

public final class FetchContinuation extends c_2 {
    public int I$0;
    public final BuiltinTools owner;
    public int state;
    public String t1;
    public Object result;

    public FetchContinuation(BuiltinTools builtinTools, c_2 continuation) {
        super(continuation);
        this.owner = builtinTools;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the call as a resumption before re-entering the suspend function.
        this.state |= Integer.MIN_VALUE;
        return owner.execute(null, null, this);
    }
}
