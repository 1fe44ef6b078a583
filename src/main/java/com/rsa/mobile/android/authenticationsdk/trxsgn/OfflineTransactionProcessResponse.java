package com.rsa.mobile.android.authenticationsdk.trxsgn;

import java.io.Serializable;

/**
 * The structure containing information on the result of the offline transaction signing process.
 */
public class OfflineTransactionProcessResponse implements Serializable {
    private String digestCode = null;
    private StatusReasonCode statusReasonCode;
    private boolean approved = false;
    private boolean bioAuth = false;

    /**
     * Constructor used to initialize all the fields in the object.
     *
     * @param digestCode       The digest code
     * @param statusReasonCode The Status reason code,contains the status level, status code and status description
     * @param approved         If true,payment is allowed
     * @param bioAuth          The bio auth result
     */
    public OfflineTransactionProcessResponse(String digestCode, StatusReasonCode statusReasonCode, boolean approved, boolean bioAuth) {
        // Values are stored without checks, so digestCode and statusReasonCode are null whenever a
        // caller passes null.
        this.digestCode = digestCode;
        this.statusReasonCode = statusReasonCode;
        this.approved = approved;
        this.bioAuth = bioAuth;
    }

    /**
     * Retrieves the digest code.
     *
     * @return The Digest code
     */
    public String getDigestCode() {
        return digestCode;
    }

    /**
     * Retrieves the status reason code. This is composed of 3 fields namely the Status Code,Status Level
     * and Status Description.
     *
     * @return The status reason code
     */
    public StatusReasonCode getStatusReasonCode() {
        return statusReasonCode;
    }

    /**
     * Retrieves the approved result of the transaction. If this is true,payment is allowed else,payment is not allowed
     *
     * @return true or false based on the processing
     */
    public boolean getApproved() {
        return approved;
    }

    /**
     * Retrieves the bioAuth result of the transaction.
     *
     * @return true or false based on the result
     */
    public boolean getBioAuth() {
        return bioAuth;
    }

    /**
     * Sets the approved result of the transaction. If this is true,payment is allowed else,payment is not allowed
     */
    public void setApproved(boolean approved) {
        // Only approved can change after construction. The status code is not updated with it, so
        // after this call it may disagree with the code set by the constructor, for example
        // OFFLINE_REJECTED.
        this.approved = approved;
    }
}
