/*
 * Carries the most saved state of the RNCodeGenerator continuations here: a helper, a key, an
 * LlmConfig, a name and an int stage. These are kept between calls of generateWithReview, which
 * invokeSuspend re-enters.
 */
package app.rn;

public final class LoadContinuation extends ld.c_2 {
    public RNCodeGenerator helper;
    public String key;
    public LlmConfig item;
    public String name;
    public int stage;
    public Object result;
    public int label;
    public final RNCodeGenerator owner;

    public LoadContinuation(RNCodeGenerator generator, ld.c_2 continuation) {
        super(continuation);
        this.owner = generator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.generateWithReview(null, this);
    }
}
