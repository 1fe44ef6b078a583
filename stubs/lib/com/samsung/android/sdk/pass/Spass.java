package com.samsung.android.sdk.pass;

// Stand-in for the Samsung Pass SDK's com.samsung.android.sdk.pass.Spass (a device SDK, not on
// Maven Central). It behaves as on a device without Samsung Pass: initialize throws
// SsdkUnsupportedException and no feature is enabled.

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Entry point of Samsung Pass: initialize, then ask which features the device has.
 */
public class Spass {

    public Spass() {
    }

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Pass is not supported on this device");
    }

    /**
     * No feature is available without Samsung Pass.
     */
    public boolean isFeatureEnabled(int type) {
        return false;
    }
}
