/*
 * Delivers a verification failure to the listener reached through holder.host.controller, then
 * sets that controller's verifying flag to false; both branches of the kind switch do the same.
 */
package app.verify;

import model.VerifyFailure;

public final class VerifyFailRunnable implements Runnable {
    public final int kind;
    public final VerifyHolder holder;
    public final VerifyFailure error;

    public VerifyFailRunnable(VerifyHolder verifyHolder, VerifyFailure verifyFailure, int kind) {
        this.kind = kind;
        this.holder = verifyHolder;
        this.error = verifyFailure;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.holder.host.controller.listener.onVerifyFail(this.error);
                // The flag is cleared only after the callback returns, so if onVerifyFail throws,
                // verifying stays true.
                this.holder.host.controller.verifying.getAndSet(false);
                return;
            default:
                this.holder.host.controller.listener.onVerifyFail(this.error);
                this.holder.host.controller.verifying.getAndSet(false);
                return;
        }
    }
}
