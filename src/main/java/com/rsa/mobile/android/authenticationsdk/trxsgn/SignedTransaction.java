package com.rsa.mobile.android.authenticationsdk.trxsgn;

import java.io.Serializable;

/**
 * The object containing the information on the result of the transaction signing process.
 */
public class SignedTransaction implements Serializable {
    /**
     * None of these fields has a setter, so the object is read-only once constructed. Serializing
     * it also writes the StatusReasonCode, so that class has to stay Serializable.
     */
    private String signedTransactionStr = null;
    private StatusReasonCode statusReasonCode = null;
    private boolean approved = false;
    private boolean bioAuth = false;

    /**
     * Constructor used to initialize all the fields in the object
     *
     * @param signedTransactionStr The Signed Transaction string
     * @param statusReasonCode     The Status reason code, contains the status level, status code and status description
     * @param approved             If true, payment is allowed
     * @param bioAuth              The bio auth result
     */
    public SignedTransaction(String signedTransactionStr, StatusReasonCode statusReasonCode, boolean approved, boolean bioAuth) {
        this.signedTransactionStr = signedTransactionStr;
        this.statusReasonCode = statusReasonCode;
        this.approved = approved;
        this.bioAuth = bioAuth;
    }

    /**
     * Retrieves the signed string
     *
     * @return The Signed String
     */
    public String getEncryptedTransactionStr() {
        // Returns the constructor's signedTransactionStr exactly as it was passed. The getter's
        // name does not change what is stored.
        return signedTransactionStr;
    }

    /**
     * Retrieves the status reason code. This is composed of 3 fields namely the Status Code, Status Level
     * and Status Description.
     *
     * @return The status reason code
     */
    public StatusReasonCode getStatusReasonCode() {
        return statusReasonCode;
    }

    /**
     * Retrieves the approved result of the transaction. If this is true, payment is allowed else , payment is not allowed
     *
     * @return true or false based on the result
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
}
