/*
 * Receives Samsung Pass identify events from SpassFingerprint and reduces the final status to an
 * AuthenticateReturnType for a FingerprintResultListenerInterface. Before reporting, onFinished
 * asks the SpassFingerprint for the index of the matched finger. In authentication mode, a
 * positive index makes BioAuthenticateManager decrypt the entry stored under the current user's
 * fingerprint key. The SpassFingerprint must be supplied through setmSpassFingerprint before
 * identification finishes, and the other listener events are only logged.
 */
package com.rsa.mobile.android.authenticationsdk.methods.fingerprint;

import com.rsa.mobile.android.authenticationsdk.BioAuthenticateManager;
import com.rsa.mobile.android.authenticationsdk.configuration.Configuration;
import com.rsa.mobile.android.authenticationsdk.configuration.Keys;
import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;
import com.samsung.android.sdk.pass.SpassFingerprint;

public class FingerPrintResultListener implements SpassFingerprint.IdentifyListener {

    /**
     * Passed to the constructor as mode; only AUTHENTICATION_MODE triggers the database step in
     * onFinished.
     */
    public static final int AUTHENTICATION_MODE = 1;
    public static final int ENROLLMENT_MODE = 2;
    /**
     * Prefix of the per-user key, joined to the user name with a hyphen.
     */
    private static final String DB_KEY = "FINGERPRINT_INDEX";
    private static String myClass = FingerPrintResultListener.class.getSimpleName();
    private FingerprintResultListenerInterface fingerprintResultListenerInterface;
    private SpassFingerprint mSpassFingerprint;
    private int mode;// AUTHENTICATION_MODE or ENROLLMENT_MODE
    private String TAG = FingerPrintResultListener.class.getName();

    /**
     * mSpassFingerprint is not set here; setmSpassFingerprint must be called before onFinished,
     * which dereferences it.
     */
    FingerPrintResultListener(FingerprintResultListenerInterface fingerprintAuthentication, int mode) {
        this.fingerprintResultListenerInterface = fingerprintAuthentication;
        this.mode = mode;
    }

    public void setmSpassFingerprint(SpassFingerprint mSpassFingerprint) {
        this.mSpassFingerprint = mSpassFingerprint;
    }

    @Override
    public void onFinished(int eventStatus) {

        RsaLog.i(myClass, "identify finished : reason=" + getEventStatusName(eventStatus));

        // FAIL is the default, so any status not named in the switch is reported as a failure.
        AuthenticateReturnType authenticateReturnType = AuthenticateReturnType.FAIL;

        switch ( eventStatus) {
            case SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS:
                authenticateReturnType = AuthenticateReturnType.SUCCESS;
                break;
            // Success by backup password counts the same as a fingerprint match.
            case SpassFingerprint.STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS:
                authenticateReturnType = AuthenticateReturnType.SUCCESS;
                break;
            case SpassFingerprint.STATUS_TIMEOUT_FAILED:
                RsaLog.d(myClass, "onFinished() : authentification timeout failed ");
                // A sensor timeout is reported as CANCEL, not as a failure.
                authenticateReturnType = AuthenticateReturnType.CANCEL;
                break;

            case SpassFingerprint.STATUS_SENSOR_FAILED:
                RsaLog.d(myClass, "onFinished() : authentification sensor failed ");
                authenticateReturnType = AuthenticateReturnType.FAIL;
                break;

            case SpassFingerprint.STATUS_USER_CANCELLED:
                RsaLog.d(myClass, "onFinished() : authentification user canelled failed ");
                authenticateReturnType = AuthenticateReturnType.CANCEL;
                break;

            case SpassFingerprint.STATUS_AUTHENTIFICATION_FAILED:
                RsaLog.d(myClass, "onFinished() : authentification failed ");
                authenticateReturnType = AuthenticateReturnType.FAIL;
                break;

            // Dismissing by touching outside is reported as FAIL, unlike STATUS_USER_CANCELLED,
            // which gives CANCEL.
            case SpassFingerprint.STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE:

                RsaLog.d(myClass, "onFinished() : authentification user canelled TO failed ");
                authenticateReturnType = AuthenticateReturnType.FAIL;
                break;

            case SpassFingerprint.STATUS_QUALITY_FAILED:
                RsaLog.d(myClass, "onFinished() : authentification quality failed ");
                authenticateReturnType = AuthenticateReturnType.FAIL;
                break;
        }
        // Stays 0 when the lookup throws IllegalStateException, which the positive-index check
        // below then treats as no identified finger.
        int fingerprintIndex = 0;
        try {
            fingerprintIndex = mSpassFingerprint.getIdentifiedFingerprintIndex();
        } catch (IllegalStateException ise) {
            RsaLog.e(TAG, ise.getMessage());
        }
        RsaLog.i(TAG,"The finger print index is "+ fingerprintIndex);
        String user = Configuration.getString(Keys.USER);
        // Only a positive index in authentication mode reaches the database; for user u1 the key
        // is FINGERPRINT_INDEX-u1. Enrollment mode and index 0 skip straight to the report.
        if (fingerprintIndex > 0) {
            BioAuthenticateManager bioAuthenticateManager = BioAuthenticateManager.getInstance( null, null);
            if (mode == AUTHENTICATION_MODE) {
                bioAuthenticateManager.decryptFromDB(DB_KEY + "-" + user);
                RsaLog.i(TAG,"The finger print is authenticated");
            }
        }

        // The status-derived result is reported in every case; the index and database step do not
        // change it.
        this.fingerprintResultListenerInterface.authenticateResult(authenticateReturnType);
    }

    public void setFingerprintResultListenerInterface(FingerprintResultListenerInterface fingerprintResultListenerInterface) {
        this.fingerprintResultListenerInterface = fingerprintResultListenerInterface;
    }

    /**
     * This event and the two after it are only logged; nothing is reported until onFinished.
     */
    @Override
    public void onReady() {
        RsaLog.d(myClass, "identify state is ready");
    }

    @Override
    public void onCompleted() {
        RsaLog.d(myClass, "OnCompleted.........");
    }

    @Override
    public void onStarted() {
        RsaLog.d(myClass, "User touched fingerprint sensor!");
    }

    /**
     * Used only for the log line in onFinished. An unknown status is labelled
     * STATUS_AUTHENTIFICATION_FAILED, the same as a real failure, and the timeout and sensor
     * labels differ from their constant names.
     */
    private static String getEventStatusName(int eventStatus) {
        switch (eventStatus) {
            case SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS:
                return "STATUS_AUTHENTIFICATION_SUCCESS";
            case SpassFingerprint.STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS:
                return "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
            case SpassFingerprint.STATUS_TIMEOUT_FAILED:
                return "STATUS_TIMEOUT";
            case SpassFingerprint.STATUS_SENSOR_FAILED:
                return "STATUS_SENSOR_ERROR";
            case SpassFingerprint.STATUS_USER_CANCELLED:
                return "STATUS_USER_CANCELLED";
            case SpassFingerprint.STATUS_AUTHENTIFICATION_FAILED:
                return "STATUS_AUTHENTIFICATION_FAILED";
            case SpassFingerprint.STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE:
                return "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
            case SpassFingerprint.STATUS_QUALITY_FAILED:
                return "STATUS_QUALITY_FAILED";
            default:
                return "STATUS_AUTHENTIFICATION_FAILED";
        }
    }

}
