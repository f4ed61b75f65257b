/*
 * Resumes the static IxneTraTool.buildHomeRoomSection: invokeSuspend stores the delivered value,
 * sets the sign bit of label and calls the method with this object, and no owner instance is kept.
 */
package app.continuation;

import app.ixnetra.IxneTraTool;
import ld.c_2;

/** Continuation of IxneTraTool#buildHomeRoomSection. */
public final class TokenContinuation extends c_2 {

    public TokenContinuation(jd.d_2 cont) {
        super(cont);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        IxneTraTool tool = SettingsPrefs.ixneTraTool;
        return IxneTraTool.buildHomeRoomSection(this);
    }

    public int label;
    public Object result;

    public Object key;
}
