/*
 * Callback contract for the three outcomes of a verification: cancellation, failure with its
 * details, and success with its result.
 */
package app.verify;

import model.VerifyFailure;
import model.VerifySuccess;

public interface VerifyListener {
    void onVerifyCancel();

    void onVerifyFail(VerifyFailure verifyFailure);

    void onVerifySucess(VerifySuccess verifySuccess);
}
