/*
 * A fragment that shows the platform biometric prompt as soon as it is created. It turns each
 * outcome the prompt reports into a FINGERPRINT result for mBioAuthenticationCallback, which it
 * inherits from FingerprintBaseFragment. Results arriving through
 * FingerprintResultListenerInterface are instead passed on to the static
 * FingerprintAuthentication.myInst.
 */
package com.rsa.mobile.android.authenticationsdk.methods;

import android.os.Bundle;
import android.util.Log;

import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;
import com.rsa.mobile.android.authenticationsdk.methods.fingerprint.FingerprintAuthentication;
import com.rsa.mobile.android.authenticationsdk.methods.fingerprint.FingerprintBaseFragment;
import com.rsa.mobile.android.authenticationsdk.methods.fingerprint.FingerprintResultListenerInterface;

public class BiometricFragment extends FingerprintBaseFragment implements RsaBiometricPrompt.BiometricPromptCallback, FingerprintResultListenerInterface {

    private static final String TAG = "BiometricFragment";

    private RsaBiometricPrompt mRsaBiometricPrompt = null;

    public void BiometricFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh RsaBiometricPrompt is built on every onCreate. It keeps this fragment only
        // through a WeakReference, so the prompt never keeps a destroyed fragment alive.
        mRsaBiometricPrompt = RsaBiometricPrompt.getInstance(getContext(), this);
        mRsaBiometricPrompt.showBiometricPrompt();

    }

    @Override
    public void onDestroy() {
        // Cancels the prompt's signal before the fragment tears down, so a prompt still on screen
        // ends together with its owner.
        mRsaBiometricPrompt.cancelBiometricPrompt();
        super.onDestroy();
    }

    @Override
    public void sendSuccess() {
        Log.i(TAG, "sendSuccess");
        // The callback may not be set yet, and without this check an outcome arriving early would
        // throw. Each send method below follows the same pattern with its own
        // AuthenticateReturnType.
        if (mBioAuthenticationCallback != null) {
            mBioAuthenticationCallback.authenticateResult(AuthenticateReturnType.SUCCESS, BioAuthenticationType.FINGERPRINT);
        }
    }

    @Override
    public void sendFailure() {
        Log.i(TAG, "sendFailure");
        if (mBioAuthenticationCallback != null) {
            mBioAuthenticationCallback.authenticateResult(AuthenticateReturnType.FAIL, BioAuthenticationType.FINGERPRINT);
        }
    }

    @Override
    public void sendCancel() {
        Log.i(TAG, "sendCancel");
        if (mBioAuthenticationCallback != null) {
            mBioAuthenticationCallback.authenticateResult(AuthenticateReturnType.CANCEL, BioAuthenticationType.FINGERPRINT);
        }
    }

    @Override
    public void sendTimeout() {
        Log.i(TAG, "sendTimeout");
        if (mBioAuthenticationCallback != null) {
            mBioAuthenticationCallback.authenticateResult(AuthenticateReturnType.TIMEOUT, BioAuthenticationType.FINGERPRINT);
        }
    }

    @Override
    public void authenticateResult(AuthenticateReturnType result) {
        // myInst is a static shared instance that may be absent, in which case the result is
        // dropped.
        if (FingerprintAuthentication.myInst != null) {
            FingerprintAuthentication.myInst.setAuthResult(result);
        }
    }
}
