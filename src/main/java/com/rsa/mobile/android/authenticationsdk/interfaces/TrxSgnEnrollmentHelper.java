/*
 * Declares the enrollment operations an implementation provides. enroll, reenroll and unenroll
 * each return a TrxSgnEnrollmentResponse carrying a status reason code, and isEnrolled returns an
 * IsEnrolledResponse. Two further methods check for and persist an HMAC key for offline mode.
 * Every operation takes the Android context and an OuterConfiguration.
 */
package com.rsa.mobile.android.authenticationsdk.interfaces;

import android.content.Context;

import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.trxsgn.enrollment.IsEnrolledResponse;

public abstract interface TrxSgnEnrollmentHelper
{
  public abstract TrxSgnEnrollmentResponse enroll(Context context, OuterConfiguration configuration);

  public abstract IsEnrolledResponse isEnrolled(Context context, OuterConfiguration configuration);

  public abstract boolean isHMACKeyAlreadyPersisted(Context context, OuterConfiguration configuration);

  public abstract TrxSgnEnrollmentResponse persistHMACKeyForOfflineMode(String value, Context context, OuterConfiguration configuration);

  public abstract TrxSgnEnrollmentResponse reenroll(Context context, OuterConfiguration configuration);

  public abstract TrxSgnEnrollmentResponse unenroll(Context context, OuterConfiguration configuration);
}
