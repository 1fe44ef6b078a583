/*
 * Holds integer codes for enrollment and transaction-signing actions, plus string keys and values
 * for broadcasts, transaction-signing data and request parameters.
 */
package com.rsa.mobile.android.authenticationsdk.data;

public class Constants {

    /**
     * Codes 1 to 3 select authenticate, enroll or unenroll.
     */
    public static final int ACTION_AUTHENTICATE    = 1;
    public static final int ACTION_ENROLL          = 2;
    public static final int ACTION_UNENROLL        = 3;

    /**
     * -1 marks that no list item is selected, since valid positions start at 0.
     */
    public static final int INVALID_LIST_POSITION   = -1;

    // Broadcast
    public static final String BROADCAST_KEY = "RSAAuthSDKBroadcast";
    public static final String BROADCAST_INTENT_ACTION = "com.rsa.trsdk.Broadcast";

    /* Transaction signing actions */
    public static final int TRX_ACTION_AUTHENTICATE    = 1;
    /**
     * These codes reuse the values 1 to 3 from the action codes above, so a value only has meaning
     * together with the group it belongs to.
     */
    public static final int TRX_ACTION_REJECT          = 2;
    public static final int TRX_EMPTY                  = 3;

    public static final String TRX_SGN_FORM_FILEDS       = "TRX_SGN_FORM_FILEDS";
    public static final String TRX_SGN_PAYLOAD_STRING    = "TRX_SGN_PAYLOAD_STRING";
    public static final String TRX_SGN_INIT_TRANSACTION  = "TRX_SGN_INIT_TRANSACTION";

    // Parameters
    public static final String PARAM_ACTION_VALUE_OTP = "auth_token";
    /**
     * Values that tell token, biometric and transaction-signing authentication apart.
     */
    public static final String PARAM_ACTION_VALUE_BIO = "auth_bio";
    public static final String PARAM_ACTION_VALUE_TRXSGN = "auth_trx";
}
