package com.rsa.mobile.android.authenticationsdk.analytics;

import android.content.Context;

/**
 * One screen shown by the SDK, recorded through {@link Analytics#add(PageRequest)}. The time is
 * taken when the request is created.
 */
public class PageRequest
{
    /**
     * Screens the SDK reports.
     */
    public enum ScreenNames
    {
        WELCOME,
        ENROLLMENT,
        ENROLLMENT_FINGERPRINT,
        ENROLLMENT_SUCCESS,
        AUTHENTICATION,
        AUTHENTICATION_FINGERPRINT,
        AUTHENTICATION_SUCCESS,
        AUTHENTICATION_FAIL,
        TRANSACTION_DETAILS,
        DIALOG_EXIT,
        DIALOG_FAIL,
        ERROR
    }

    protected final String packageName;
    protected final ScreenNames screenName;
    protected final long timestamp;

    public PageRequest(Context context, ScreenNames screenName)
    {
        // The context may be null when a fragment is already detached; the package is then unknown.
        this.packageName = context != null ? context.getPackageName() : null;
        this.screenName = screenName;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString()
    {
        return "PageRequest{screen=" + screenName + ", package=" + packageName + ", time=" + timestamp + "}";
    }
}
