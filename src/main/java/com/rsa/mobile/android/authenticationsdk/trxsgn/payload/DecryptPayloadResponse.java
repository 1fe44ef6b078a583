/*
 * Pairs the decrypter's plaintext with a status code; OuterManager checks the status first and
 * reads the plaintext only when it is PAYLOAD_DECRYPTION_SUCCESSFUL, else passes the status on to
 * its caller.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.payload;

import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;

public class DecryptPayloadResponse {

    private String decryptedPayload;
    /**
     * Must be non-null when OuterManager reads it, since it calls equals on this value.
     */
    private StatusReasonCode statusReasonCode;

    public DecryptPayloadResponse(String decryptedPayload,
                                  StatusReasonCode statusReasonCode) {
        this.decryptedPayload = decryptedPayload;
        this.statusReasonCode = statusReasonCode;
    }

    public StatusReasonCode getStatusReasonCode() {
        return statusReasonCode;
    }

    public void setStatusReasonCode(StatusReasonCode statusReasonCode) {
        this.statusReasonCode = statusReasonCode;
    }

    public String getDecryptedPayload() {
        return decryptedPayload;
    }

    public void setDecryptedPayload(String decryptedPayload) {
        this.decryptedPayload = decryptedPayload;
    }

}
