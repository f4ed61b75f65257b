/*
 * Carries SettingsPrefs.signRequest across suspensions; invokeSuspend saves the resumed value,
 * sets the sign bit of label and re-enters signRequest with five nulls and this object.
 */
package app.continuation;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import app.tools3.ExecutionContext;
import app.tools3.ToolResult;
import ld.c_2;

/** Continuation of SettingsPrefs#signRequest. */
public final class SignedRequestContinuation extends c_2 {

    public final SettingsPrefs owner;

    public SignedRequestContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws IOException, NoSuchAlgorithmException {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.signRequest(null, null, null, null, null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;
    /**
     * These are public state slots that invokeSuspend leaves as they are.
     */
    public ExecutionContext signer;
    public ToolResult response;
    public String token;
    public String deviceId;
    public String secret;
}
