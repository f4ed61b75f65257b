/*
 * Holds a helper generator, a key string, the resumed value and a label for reviewComponent on the
 * owning RNCodeGenerator. invokeSuspend calls reviewComponent again with three null arguments.
 */
package app.rn;

public final class ImportContinuation extends ld.c_2 {
    public RNCodeGenerator helper;
    public String key;
    public Object result;
    public final RNCodeGenerator owner;
    public int label;

    public ImportContinuation(RNCodeGenerator generator, ld.c_2 continuation) {
        super(continuation);
        this.owner = generator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.reviewComponent(null, null, null, this);
    }
}
