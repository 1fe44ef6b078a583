package com.samsung.android.sdk;

// Stand-in for the Samsung Mobile SDK's com.samsung.android.sdk.SsdkUnsupportedException (a device
// SDK, not on Maven Central). Thrown by the stand-in Spass.initialize, as on a device without
// Samsung Pass.

/**
 * The device or its vendor does not support the requested Samsung SDK package.
 */
public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
