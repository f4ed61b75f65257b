/*
 * Finishes a MiPassportLoginActivity with a stored LoginResult when run, unless the activity is
 * already finishing or destroyed. invoke builds a fresh copy through create and runs its
 * invokeSuspend with ed.w_2.a. The variant is carried into the copy, but both variants do the same
 * check and call.
 */
package app.xiaomi.ui;

import app.coroutines.util.ComposeHelpers;

import com.lorlarix.osbot.ui.settings.ixnetra.MiPassportLoginActivity;

public final class PassportLoginJob extends ld.i_2 implements sd.e_2 {
    /**
     * Any value other than 0 becomes 1 when create makes a copy.
     */
    public final int variant;
    public final MiPassportLoginActivity activity;
    public final LoginResult state;

    public PassportLoginJob(MiPassportLoginActivity miPassportLoginActivity, LoginResult loginResult, jd.d_2 continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.activity = miPassportLoginActivity;
        this.state = loginResult;
    }

    @Override
    public final jd.d_2 create(Object obj, jd.d_2 continuation) {
        int i = this.variant;
        MiPassportLoginActivity miPassportLoginActivity = this.activity;
        LoginResult loginResult = this.state;
        // The copy keeps the same activity and result, so a job built with variant 5, for example,
        // copies as variant 1 and behaves the same.
        switch (i) {
            case 0:
                return new PassportLoginJob(miPassportLoginActivity, loginResult, continuation, 0);
            default:
                return new PassportLoginJob(miPassportLoginActivity, loginResult, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object coroutineScope, Object completion) {
        int i = this.variant;
        jd.d_2 continuation = (jd.d_2) completion;
        switch (i) {
            case 0:
                // A new instance is made on each call, so this object's fields serve only as the
                // template for that copy.
                PassportLoginJob passportLoginJob = (PassportLoginJob) create((de.e0_2) coroutineScope, continuation);
                ed.w_2 unit = ed.w_2.a;
                passportLoginJob.invokeSuspend(unit);
                return unit;
            default:
                PassportLoginJob passportLoginJob2 = (PassportLoginJob) create((de.e0_2) coroutineScope, continuation);
                ed.w_2 unit2 = ed.w_2.a;
                passportLoginJob2.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = this.variant;
        ed.w_2 unit = ed.w_2.a;
        LoginResult loginResult = this.state;
        MiPassportLoginActivity miPassportLoginActivity = this.activity;
        switch (i) {
            case 0:
                kd.a_2 coroutineSingletons = kd.a_2.COROUTINE_SUSPENDED;
                ComposeHelpers.throwIfFailure(obj);
                // If the activity closed before this runs, no result is delivered, and ed.w_2.a is
                // still returned.
                if (!miPassportLoginActivity.isFinishing() && !miPassportLoginActivity.isDestroyed()) {
                    MiPassportLoginActivity.finishWithResult(miPassportLoginActivity, loginResult);
                }
                return unit;
            default:
                kd.a_2 coroutineSingletons2 = kd.a_2.COROUTINE_SUSPENDED;
                ComposeHelpers.throwIfFailure(obj);
                if (!miPassportLoginActivity.isFinishing() && !miPassportLoginActivity.isDestroyed()) {
                    MiPassportLoginActivity.finishWithResult(miPassportLoginActivity, loginResult);
                }
                return unit;
        }
    }
}
