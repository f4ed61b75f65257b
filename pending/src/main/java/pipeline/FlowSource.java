/*
 * Contract that exposes a Flow and a suspending collectWith method, which takes a two-argument
 * function and a continuation.
 */
package pipeline;

import app.auth.Flow;

import jd.Continuation;

import sd.Function2;

public interface FlowSource {
    public Flow flow();
    
    public Object collectWith(Function2 block, Continuation continuation);
}
