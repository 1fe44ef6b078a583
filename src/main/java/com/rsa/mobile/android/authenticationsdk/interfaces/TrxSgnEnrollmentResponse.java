/*
 * Wraps one StatusReasonCode as the result of a TrxSgnEnrollmentHelper call; the code is set only
 * by the public constructor and is read back unchanged.
 */
package com.rsa.mobile.android.authenticationsdk.interfaces;

import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;

public class TrxSgnEnrollmentResponse
{
  private StatusReasonCode statusReasonCode;

  /**
   * Private, so each instance is built through the constructor that sets a status code.
   */
  private TrxSgnEnrollmentResponse()
  {
  }

  public TrxSgnEnrollmentResponse(StatusReasonCode statusReasonCode)
  {
    this.statusReasonCode = statusReasonCode;
  }

  public StatusReasonCode getStatusReasonCode()
  {
    return this.statusReasonCode;
  }
}
