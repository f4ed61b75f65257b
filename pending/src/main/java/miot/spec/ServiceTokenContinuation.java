/*
 * Continuation for MIoTClientManager.getClient2, with slots for a saved value and a
 * MiServiceTokenInfo; invokeSuspend stores the resumed value, sets the top bit of label and calls
 * getClient2 with itself.
 */
package miot.spec;

import com.lorlarix.osbot.tools.ixnetra.data.model.MiServiceTokenInfo;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import ld.c_2;

public final class ServiceTokenContinuation extends c_2 {
    public Object savedValue;
    public Object result;
    public final MIoTClientManager owner;
    public MiServiceTokenInfo tokenInfo;
    public int label;

    public ServiceTokenContinuation(MIoTClientManager mIoTClientManager, c_2 continuation) {
        super(continuation);
        this.owner = mIoTClientManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws IOException, NoSuchAlgorithmException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.getClient2(this);
    }
}
