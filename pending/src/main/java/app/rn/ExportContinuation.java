/*
 * Keeps a StringBuilder, the resumed value and a label for collectResponse on the owning
 * RNCodeGenerator. invokeSuspend calls collectResponse again after setting the sign bit of label.
 */
package app.rn;

public final class ExportContinuation extends ld.c_2 {
    public StringBuilder builder;
    public Object result;
    public final RNCodeGenerator owner;
    public int label;

    public ExportContinuation(RNCodeGenerator generator, ld.c_2 continuation) {
        super(continuation);
        this.owner = generator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.collectResponse(null, null, this);
    }
}
