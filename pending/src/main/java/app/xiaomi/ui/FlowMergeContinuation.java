/*
 * Keeps four m0.v0_2 values, the resumed value and a label for ChatUiSupport.loadConfigDisplay.
 * invokeSuspend calls the static loadConfigDisplay again with three null arguments and this
 * object.
 */
package app.xiaomi.ui;

import app.chat.ChatUiSupport;

public final class FlowMergeContinuation extends ld.c_2 {
    public m0.v0_2 flowA;
    public m0.v0_2 flowB;
    public m0.v0_2 flowC;
    public m0.v0_2 flowD;
    public Object result;
    public int label;

    public FlowMergeContinuation(jd.d_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ChatUiSupport.loadConfigDisplay(null, null, null, this);
    }
}
