/*
 * Holds the result of an enrollment check: whether the device is enrolled plus the status reason
 * code for that answer. Both values can be replaced after construction.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.enrollment;

import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;

public class IsEnrolledResponse {
    private boolean isEnrolled;
    private StatusReasonCode statusReasonCode;

    /**
     * No null check is made, so the reason code may be null.
     */
    public IsEnrolledResponse(boolean isEnrolled, StatusReasonCode statusReasonCode) {
        this.isEnrolled = isEnrolled;
        this.statusReasonCode = statusReasonCode;
    }

    public StatusReasonCode getStatusReasonCode() {
        return statusReasonCode;
    }

    public void setStatusReasonCode(StatusReasonCode statusReasonCode) {
        this.statusReasonCode = statusReasonCode;
    }

    public boolean isEnrolled() {
        return isEnrolled;
    }

    public void setIsEnrolled(boolean isEnrolled) {
        this.isEnrolled = isEnrolled;
    }
}
