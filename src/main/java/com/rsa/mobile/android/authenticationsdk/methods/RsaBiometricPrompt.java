/*
 * Wraps the Android platform BiometricPrompt. Each instance builds one prompt with a localized
 * title, subtitle, description and cancel button, plus one CancellationSignal and one
 * authentication callback. It then translates what the platform reports into four outcomes on a
 * caller-supplied BiometricPromptCallback. A caller obtains an instance with getInstance, calls
 * showBiometricPrompt to start and cancelBiometricPrompt to stop. Errors map to cancel, failure or
 * timeout, and a recognised biometric maps to success. A rejected attempt reports nothing, because
 * the prompt keeps listening.
 */
package com.rsa.mobile.android.authenticationsdk.methods;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.rsa.mobile.android.authenticationsdk.activity.R;
import com.rsa.mobile.android.authenticationsdk.utils.BiometricUtils;

import java.lang.ref.WeakReference;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.concurrent.Executor;

public class RsaBiometricPrompt {
    private static final String TAG = "RsaBiometricPrompt";

    /**
     * Built once in the constructor and reused by every showBiometricPrompt call on this instance.
     */
    private BiometricPrompt mBiometricPrompt;

    /**
     * Shared between authenticate and cancelBiometricPrompt; cancelling it is how an on-screen
     * prompt is ended from code.
     */
    private CancellationSignal mCancellationSignal;

    private BiometricPrompt.AuthenticationCallback mAuthenticationCallback;

    /**
     * Held weakly so the prompt never keeps its owner, such as BiometricFragment, from being
     * collected; every sendStatus method reads it afresh.
     */
    private WeakReference<BiometricPromptCallback> mWeakReferenceCallback;

    /**
     * Used both to load the prompt's string resources and for the permission and hardware checks.
     */
    private Context mContext;

    /**
     * All three fields are ready before showBiometricPrompt can use them. The prompt builder reads
     * string resources from mContext, which is set first.
     */
    private RsaBiometricPrompt(Context context, BiometricPromptCallback callback) {
        mContext = context;
        mWeakReferenceCallback = new WeakReference<>(callback);
        //Set cancellation signal
        mCancellationSignal = getCancellationSignal();

        //Get biometric prompt
        mBiometricPrompt = getBiometricPrompt(mContext);

        //Get authentication callback
        mAuthenticationCallback = getAuthenticationCallback();
    }

    /**
     * Despite the name, each call constructs a new instance with its own prompt and signal;
     * nothing is cached.
     */
    public static RsaBiometricPrompt getInstance(Context context, BiometricPromptCallback callback) {
        RsaBiometricPrompt rsaBiometricPrompt = new RsaBiometricPrompt(context, callback);
        return rsaBiometricPrompt;
    }

    /**
     * When the check fails, failure is reported synchronously on the calling thread and nothing is
     * shown. Each authentication callback runs on its own short-lived thread, so outcomes from the
     * prompt arrive off the main thread.
     */
    public void showBiometricPrompt() {
        // Both checks are delegated to BiometricUtils, and a false from either one skips
        // authenticate entirely.
        if (BiometricUtils.isPermissionGrantedOnPieAbove(mContext) &&
                BiometricUtils.canDeviceAuthenticateOnPieAbove(mContext)) {
            mBiometricPrompt.authenticate(mCancellationSignal,
                    new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Nothing orders these threads, so two callbacks delivered close
                            // together may run in either order.
                            new Thread(command).start();
                        }
                    }, mAuthenticationCallback);
        } else {
            sendStatusFailure();
            Log.d(TAG, "Either HW is not supported or USE_BIOMETRIC permission is missing");
        }
    }

    public void cancelBiometricPrompt() {
        // The isCanceled check makes a repeated call, for example from onDestroy after an earlier
        // cancel, a no-op. cancel itself invokes the listener set in getCancellationSignal.
        if (mCancellationSignal != null && !mCancellationSignal.isCanceled()) {
            mCancellationSignal.cancel();
        }
    }

    private BiometricPrompt getBiometricPrompt(final Context context) {
        final BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(context)
                .setTitle(context.getString(R.string.rsa_biometric_prompt_title))
                .setSubtitle(context.getString(R.string.rsa_biometric_prompt_subtitle))
                .setDescription(context.getString(R.string.rsa_biometric_prompt_description))
                .setNegativeButton(context.getString(R.string.rsa_biometric_prompt_negative_btn_txt),
                        context.getMainExecutor(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(TAG, "Cancel button clicked");
                                sendStatusCancel();
                            }
                        })
                .build();

        return biometricPrompt;
    }

    private CancellationSignal getCancellationSignal() {
        CancellationSignal cancellationSignal = new CancellationSignal();
        // The listener only logs; it sends nothing to the owner.
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Log.d(TAG, "Biometricprompt Canceled");
            }
        });

        return cancellationSignal;
    }

    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {

        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Log.d(TAG, "onAuthenticationError:" + errorCode + ":" + errString);
                // CANCELED and USER_CANCELED become cancel, and TIMEOUT becomes timeout. The six
                // hardware, enrollment, lockout and processing errors fall through together to
                // failure. Any other code, for example BIOMETRIC_ERROR_NO_SPACE, matches no case
                // and is only logged.
                switch (errorCode) {
                    case BiometricPrompt.BIOMETRIC_ERROR_CANCELED:
                    case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
                        sendStatusCancel();
                        break;
                    case BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                        //Hardware is detected but unavailable, fall through
                    case BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT:
                        //if hardware is not detected fall through
                    case BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS:
                        //Initial biometric enrollment needed before using
                    case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
                        //ExcessiveLockout - Try again later
                    case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
                        //Lockout - User needs to unlock pin entry then retry
                    case BiometricPrompt.BIOMETRIC_ERROR_UNABLE_TO_PROCESS:
                        //Error - Sensor was unable to process the input
                        sendStatusFailure();
                        break;
                    case BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT:
                        sendStatusTimeout();
                        break;
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Help messages are not forwarded to the owner.
                super.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Log.d(TAG, "onAuthenticationSucceeded");
                sendStatusSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Log.d(TAG, "onAuthenticationFailed");
                //Authentication failed
                //Noted : More biometric input can be reattempt
            }
        };
    }

    private KeyPair generateKeyPair(String keystoreAlias, boolean in) throws Exception {

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
        kpg.initialize(new KeyGenParameterSpec.Builder(
                keystoreAlias,
                KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                .setUserAuthenticationRequired(true)
                .setInvalidatedByBiometricEnrollment(in)
                .build());
        return kpg.generateKeyPair();
    }

    private Signature initSignature(String keystoreAlias) throws Exception {

        KeyPair keyPair = getKeyPair(keystoreAlias);

        if (keyPair != null) {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(keyPair.getPrivate());
            return signature;
        } else {
            return null;
        }
    }

    private KeyPair getKeyPair(String keystoreAlias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

        keyStore.load(null);
        if (keyStore.containsAlias(keystoreAlias)) {

            // Get public key
            PublicKey publicKey = keyStore.getCertificate(keystoreAlias).getPublicKey();
            // Get private key
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(keystoreAlias, null);
            // Return a key pair
            return new KeyPair(publicKey, privateKey);
        }

        return null;
    }

    private void sendStatusSuccess() {
        // If the owner has been collected, the outcome is silently dropped; the same guard appears
        // in all four sendStatus methods.
        if ((mWeakReferenceCallback != null) && (mWeakReferenceCallback.get() != null)) {
            mWeakReferenceCallback.get().sendSuccess();
        }
    }

    private void sendStatusFailure() {
        if ((mWeakReferenceCallback != null) && (mWeakReferenceCallback.get() != null)) {
            mWeakReferenceCallback.get().sendFailure();
        }
    }

    private void sendStatusCancel() {
        if ((mWeakReferenceCallback != null) && (mWeakReferenceCallback.get() != null)) {
            mWeakReferenceCallback.get().sendCancel();
        }
    }

    private void sendStatusTimeout() {
        if ((mWeakReferenceCallback != null) && (mWeakReferenceCallback.get() != null)) {
            mWeakReferenceCallback.get().sendTimeout();
        }
    }

    /**
     * Implemented by the prompt's owner. One method is called per reported outcome, from whichever
     * thread produced it: a callback thread, the main thread for the cancel button, or the caller
     * of showBiometricPrompt when the checks fail.
     */
    public interface BiometricPromptCallback {

        void sendSuccess();

        void sendFailure();

        void sendCancel();

        void sendTimeout();
    }
}
