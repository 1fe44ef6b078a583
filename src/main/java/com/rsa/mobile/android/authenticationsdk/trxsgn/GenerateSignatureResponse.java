/*
 * Pairs a generated signature string with the StatusReasonCode that describes the outcome. Either
 * can be null, and both can be replaced after construction through the setters. Unlike the other
 * result types, it does not implement Serializable.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn;

public class GenerateSignatureResponse {

    private String signature = null;
    private StatusReasonCode statusReasonCode = null;

    public GenerateSignatureResponse(String signature, StatusReasonCode statusReasonCode) {
        this.signature = signature;
        this.statusReasonCode = statusReasonCode;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String s) {
        signature = s;
    }

    public StatusReasonCode getStatusReasonCode() {
        return statusReasonCode;
    }

    public void setStatusReasonCode(StatusReasonCode statusReasonCode) {
        this.statusReasonCode = statusReasonCode;
    }

}
