package com.rsa.mobilesdk.sdk;

// Stand-in for com.rsa.mobilesdk.sdk.RsaLogger of the device-data SDK whose com.rsa.mobilesdk.sdk.api
// package is in src/main/java (the rest of that SDK is not in the tree). Holds only what
// com.rsa.mobilesdk.sdk.api.BaseNetworkConnection uses.

import android.util.Log;

/**
 * Debug logging of the device-data SDK.
 */
public class RsaLogger {

    private RsaLogger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
