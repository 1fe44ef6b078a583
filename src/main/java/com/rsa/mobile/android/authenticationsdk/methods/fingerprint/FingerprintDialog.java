package com.rsa.mobile.android.authenticationsdk.methods.fingerprint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.fragment.app.DialogFragment;

import com.rsa.mobile.android.authenticationsdk.activity.R;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationCallback;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

/**
 * Base of the custom fingerprint dialogs (Android M and above, and devices without Samsung Pass).
 * While it is shown it listens to the platform fingerprint sensor and reduces the outcome to one
 * of the send* methods, which the subclass forwards to mBioAuthenticationCallback. A finger that
 * is not recognised only updates the message; the dialog keeps listening for another try. Each
 * dialog reports at most one outcome and then closes.
 */
public abstract class FingerprintDialog extends DialogFragment
{
    private static final String TAG = FingerprintDialog.class.getSimpleName();

    /**
     * Set by the fragment that shows the dialog, before show().
     */
    protected BioAuthenticationCallback mBioAuthenticationCallback;

    /**
     * The signal of the current listening session, null when not listening. Sensor callbacks of
     * an earlier session (one the dialog cancelled itself on pause or cancel) are ignored.
     */
    private CancellationSignal mCancellationSignal;
    private boolean mResultSent;

    abstract String getTitle();

    /**
     * Called on a recognised finger, before sendSuccess. The platform API does not say which
     * finger it was, so fingerprintID is null here.
     */
    abstract void handleFingerprintIndex(String fingerprintID, int processType);

    abstract void sendFailure();

    abstract void sendSuccess();

    abstract void sendCancel();

    abstract void sendTimeout();

    abstract void sendError(String msg);

    public void setBioAuthenticationCallback(BioAuthenticationCallback bioAuthenticationCallback)
    {
        mBioAuthenticationCallback = bioAuthenticationCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle(getTitle())
                .setMessage(R.string.rsa_biometric_prompt_description)
                .setNegativeButton(R.string.rsa_biometric_prompt_negative_btn_txt, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        RsaLog.d(TAG, "Cancel button clicked");
                        stopListening();
                        reportCancel();
                    }
                });
        return builder.create();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        startListening();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        stopListening();
    }

    /**
     * Back key or a touch outside the dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        stopListening();
        reportCancel();
    }

    private void startListening()
    {
        if (mResultSent || mCancellationSignal != null)
        {
            return;
        }

        FingerprintManager fingerprintManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        }
        if (fingerprintManager == null)
        {
            RsaLog.e(TAG, "No fingerprint service on this device");
            report(Outcome.ERROR, "No fingerprint service on this device");
            return;
        }

        mCancellationSignal = new CancellationSignal();
        try
        {
            fingerprintManager.authenticate(null, mCancellationSignal, 0, new SensorCallback(mCancellationSignal), null);
            RsaLog.d(TAG, "Listening to the fingerprint sensor");
        }
        catch (SecurityException e)
        {
            // USE_FINGERPRINT is not granted
            RsaLog.e(TAG, "Fingerprint permission missing", e);
            mCancellationSignal = null;
            report(Outcome.ERROR, e.getMessage());
        }
    }

    private void stopListening()
    {
        if (mCancellationSignal != null)
        {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private void reportCancel()
    {
        report(Outcome.CANCEL, null);
    }

    private enum Outcome
    {
        SUCCESS, FAILURE, CANCEL, TIMEOUT, ERROR
    }

    private void report(Outcome outcome, String msg)
    {
        if (mResultSent)
        {
            return;
        }
        mResultSent = true;
        RsaLog.d(TAG, "Fingerprint result: " + outcome);

        switch (outcome)
        {
            case SUCCESS:
                handleFingerprintIndex(null, FingerPrintResultListener.AUTHENTICATION_MODE);
                sendSuccess();
                break;
            case FAILURE:
                sendFailure();
                break;
            case CANCEL:
                sendCancel();
                break;
            case TIMEOUT:
                sendTimeout();
                break;
            default:
                sendError(msg);
                break;
        }

        if (getDialog() != null && getDialog().isShowing())
        {
            dismissAllowingStateLoss();
        }
    }

    private class SensorCallback extends FingerprintManager.AuthenticationCallback
    {
        private final CancellationSignal mSignal;

        SensorCallback(CancellationSignal signal)
        {
            mSignal = signal;
        }

        private boolean isStale()
        {
            return mSignal != mCancellationSignal;
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
        {
            RsaLog.d(TAG, "onAuthenticationSucceeded");
            if (isStale())
            {
                return;
            }
            mCancellationSignal = null;
            report(Outcome.SUCCESS, null);
        }

        // A finger that was not recognised is not final; the sensor keeps listening.
        @Override
        public void onAuthenticationFailed()
        {
            RsaLog.d(TAG, "onAuthenticationFailed");
            if (!isStale() && getDialog() instanceof AlertDialog)
            {
                ((AlertDialog) getDialog()).setMessage(getString(R.string.rsa_bio_auth_fingerprint_fail));
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString)
        {
            RsaLog.d(TAG, "onAuthenticationHelp:" + helpCode + ":" + helpString);
            if (!isStale() && helpString != null && getDialog() instanceof AlertDialog)
            {
                ((AlertDialog) getDialog()).setMessage(helpString);
            }
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString)
        {
            RsaLog.d(TAG, "onAuthenticationError:" + errorCode + ":" + errString);
            if (isStale())
            {
                return;
            }
            mCancellationSignal = null;
            switch (errorCode)
            {
                case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                    report(Outcome.CANCEL, null);
                    break;
                // Hardware, enrollment, lockout and processing errors are one failure outcome.
                case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                case FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT:
                case FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS:
                case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
                    report(Outcome.FAILURE, null);
                    break;
                case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                    report(Outcome.TIMEOUT, null);
                    break;
                default:
                    report(Outcome.ERROR, errString != null ? errString.toString() : null);
                    break;
            }
        }
    }
}
