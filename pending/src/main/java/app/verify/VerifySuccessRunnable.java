/*
 * Hands a successful verification result to the controller's listener, reached through
 * holder.host.controller, then resets the controller's verifying flag; the kind value does not
 * change the behaviour.
 */
package app.verify;

import model.VerifySuccess;

public final class VerifySuccessRunnable implements Runnable {
    public final int kind;
    public final VerifyHolder holder;
    public final VerifySuccess result;

    public VerifySuccessRunnable(VerifyHolder verifyHolder, VerifySuccess verifySuccess, int kind) {
        this.kind = kind;
        this.holder = verifyHolder;
        this.result = verifySuccess;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.holder.host.controller.listener.onVerifySucess(this.result);
                // The reset follows the callback, so if onVerifySucess throws, verifying is left
                // true.
                this.holder.host.controller.verifying.getAndSet(false);
                return;
            default:
                this.holder.host.controller.listener.onVerifySucess(this.result);
                this.holder.host.controller.verifying.getAndSet(false);
                return;
        }
    }
}
