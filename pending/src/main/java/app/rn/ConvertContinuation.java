/*
 * Saves a helper generator, the resumed value and a label for RNCodeGenerator.generateComponent.
 * invokeSuspend records the value and calls generateComponent on the owner with two null
 * arguments.
 */
package app.rn;

public final class ConvertContinuation extends ld.c_2 {
    public RNCodeGenerator helper;
    public Object result;
    public final RNCodeGenerator owner;
    public int label;

    public ConvertContinuation(RNCodeGenerator generator, ld.c_2 continuation) {
        super(continuation);
        this.owner = generator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.generateComponent(null, null, this);
    }
}
