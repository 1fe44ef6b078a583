package com.samsung.android.sdk.pass;

// Stand-in for the Samsung Pass SDK's com.samsung.android.sdk.pass.SpassFingerprint (a device SDK,
// not on Maven Central). It behaves as on a device without Samsung Pass: no finger is registered
// and identification cannot start. The STATUS_* codes are the ones the authentication SDK's
// SamsungFingerprintHelper and FingerprintAuthenticateFragment switch on.

import android.content.Context;

/**
 * Fingerprint identification through Samsung Pass. Results arrive through IdentifyListener as one
 * of the STATUS_* codes.
 */
public class SpassFingerprint {

    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;
    public static final int STATUS_TIMEOUT_FAILED = 4;
    public static final int STATUS_SENSOR_FAILED = 7;
    public static final int STATUS_USER_CANCELLED = 8;
    public static final int STATUS_QUALITY_FAILED = 12;
    public static final int STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE = 13;
    public static final int STATUS_AUTHENTIFICATION_FAILED = 16;
    public static final int STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS = 100;

    /**
     * Receives the progress and the result of one identification.
     */
    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    /**
     * No identification has taken place without Samsung Pass.
     */
    public int getIdentifiedFingerprintIndex() {
        throw new IllegalStateException("No fingerprint was identified: Samsung Pass is not available");
    }

    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean enablePassword) {
        throw new IllegalStateException("Samsung Pass is not available on this device");
    }
}
