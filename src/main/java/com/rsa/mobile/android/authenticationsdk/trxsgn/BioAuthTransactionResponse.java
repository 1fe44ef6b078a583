/*
 * Holds the outcome of a bio-authentication transaction: a status code plus approval and bio-auth
 * flags, all set by the constructor and only read afterwards. Because it implements Serializable,
 * StatusReasonCode must stay serializable for an instance to serialize.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn;

import java.io.Serializable;

public class BioAuthTransactionResponse implements Serializable {
    private StatusReasonCode statusReasonCode;
    private boolean approved = false;
    private boolean bioAuth = false;

    public BioAuthTransactionResponse(StatusReasonCode statusReasonCode, boolean approved, boolean bioAuth) {
        this.statusReasonCode = statusReasonCode;
        this.approved = approved;
        this.bioAuth = bioAuth;
    }

    public StatusReasonCode getStatusReasonCode() {
        return statusReasonCode;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isBioAuth() {
        return bioAuth;
    }
}
