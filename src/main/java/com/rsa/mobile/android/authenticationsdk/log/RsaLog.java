package com.rsa.mobile.android.authenticationsdk.log;

import android.util.Log;

/**
 * Logging entry point of the SDK. Every call goes straight to android.util.Log with the caller's
 * tag, so the SDK's output can be filtered like any other tag in logcat.
 */
public class RsaLog
{
    private RsaLog()
    {
    }

    public static void v(String tag, String msg)
    {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg)
    {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg)
    {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg)
    {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Callers often pass e.getMessage(), which may be null; the throwable's stack trace is logged
     * with it.
     */
    public static void e(String tag, String msg, Throwable tr)
    {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
