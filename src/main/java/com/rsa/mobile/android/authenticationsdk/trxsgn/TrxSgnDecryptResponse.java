/*
 * Pairs a decrypted Transaction with the StatusReasonCode that describes the outcome, as a mutable
 * holder whose two fields setters can replace after construction.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn;

public class TrxSgnDecryptResponse
{
    private Transaction transaction;

    private StatusReasonCode statusReasonCode;

    /**
     * Neither argument is checked, so a null transaction may travel with a failure code.
     */
    public TrxSgnDecryptResponse(Transaction transaction, StatusReasonCode statusReasonCode) {
        this.transaction = transaction;
        this.statusReasonCode = statusReasonCode;
    }



    public Transaction getTransaction()
    {
        return transaction;
    }
    public void setTransaction(Transaction transaction)
    {
        this.transaction = transaction;
    }

    public StatusReasonCode getStatusReasonCode()
    {
        return statusReasonCode;
    }

    public void setStatusReasonCode(StatusReasonCode statusReasonCode)
    {
        this.statusReasonCode = statusReasonCode;
    }
}
