/*
 * A FingerprintDialog subclass for the authentication flow. It supplies the authenticate title and
 * turns each of its send methods into a FINGERPRINT result with the matching
 * AuthenticateReturnType on mBioAuthenticationCallback. Unlike BiometricFragment, it performs no
 * null check before calling the callback.
 */
package com.rsa.mobile.android.authenticationsdk.methods.fingerprint;

import com.rsa.mobile.android.authenticationsdk.BioAuthenticateManager;
import com.rsa.mobile.android.authenticationsdk.activity.R;
import com.rsa.mobile.android.authenticationsdk.configuration.Configuration;
import com.rsa.mobile.android.authenticationsdk.configuration.Keys;
import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;
import com.rsa.mobile.android.authenticationsdk.interfaces.FingerPrintAuthenticationMode;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

public class AuthenticateFingerprintDialog extends FingerprintDialog {
    private static final String TAG = AuthenticateFingerprintDialog.class.getSimpleName();

    @Override
    String getTitle() {
        return getString(R.string.rsa_bio_fingerprint_title_authenticate);
    }

    @Override
    void handleFingerprintIndex(String fingerprintID, int processType) {


        BioAuthenticateManager bioAuthenticateManager = BioAuthenticateManager.getInstance( null, null);
        RsaLog.i(TAG,"The finger print index is "+ processType + " and the db index is ");

        // When no FINGER_AUTHENTICATION_MODE is configured, ALL_FINGERPRINTS is used.
        FingerPrintAuthenticationMode fingerPrintAuthenticationMode = (FingerPrintAuthenticationMode) Configuration
                .getObject(Keys.FINGER_AUTHENTICATION_MODE, FingerPrintAuthenticationMode.ALL_FINGERPRINTS);
    }
    @Override
    void sendFailure() {
        // Precondition for every send method here: mBioAuthenticationCallback must be set before
        // any outcome is raised, because the callback is called directly.
        mBioAuthenticationCallback.authenticateResult(AuthenticateReturnType.FAIL, BioAuthenticationType.FINGERPRINT);
    }

    @Override
    void sendSuccess() {
        mBioAuthenticationCallback.authenticateResult(AuthenticateReturnType.SUCCESS, BioAuthenticationType.FINGERPRINT);
    }

    @Override
    void sendCancel() {
        mBioAuthenticationCallback.authenticateResult(AuthenticateReturnType.CANCEL, BioAuthenticationType.FINGERPRINT);
    }

    @Override
    void sendTimeout() {
        // A timeout is reported as TIMEOUT here, while FingerPrintResultListener maps a sensor
        // timeout to CANCEL.
        mBioAuthenticationCallback.authenticateResult(AuthenticateReturnType.TIMEOUT, BioAuthenticationType.FINGERPRINT);
    }

    @Override
    void sendError(String msg) {
        // msg is not forwarded; the callback learns only that an ERROR occurred.
        mBioAuthenticationCallback.authenticateResult(AuthenticateReturnType.ERROR, BioAuthenticationType.FINGERPRINT);
    }
}
