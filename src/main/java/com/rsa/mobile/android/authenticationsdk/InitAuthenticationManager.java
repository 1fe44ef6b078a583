/*
 * Performs the one-time setup of a BioAuthenticateManager. It opens the enrollment store for the
 * configured data source, registers each configured method the device supports with the manager as
 * its callback, saves the fingerprint-dialog flag and marks the manager initialized. work() can
 * run on the calling thread and return its status code, or run() executes it on a background
 * thread and passes the code to the optional callback. The code is 0 on success and 10 when the
 * store check fails.
 */
package com.rsa.mobile.android.authenticationsdk;

import android.content.Context;

import com.rsa.mobile.android.authenticationsdk.configuration.Configuration;
import com.rsa.mobile.android.authenticationsdk.configuration.Keys;
import com.rsa.mobile.android.authenticationsdk.db.BioAuthenticationConfigurationDataSourceSP;
import com.rsa.mobile.android.authenticationsdk.db.BioAuthenticationEnrollmentDataSourceFactory;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationDataSourceType;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationInterface;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;
import com.rsa.mobile.android.authenticationsdk.methods.BioAuthenticationMethodFactory;

public class InitAuthenticationManager implements Runnable {

    private static final String TAG = "com.rsa.mobile.android.authenticationsdk.InitAuthenticationManager";
    private BioAuthenticateManager manager;
    private Context context;
    private InitAuthenticationMangerCallback initAuthenticationMangerCallback = null;

    public InitAuthenticationManager(Context context, BioAuthenticateManager manager, InitAuthenticationMangerCallback initAuthenticationMangerCallback) {

        this.context = context;
        this.manager = manager;
        this.initAuthenticationMangerCallback = initAuthenticationMangerCallback;
    }


    @Override
    public void run() {
        int errorCode = work();

        // The callback is optional; with none, the status code is dropped.
        if (this.initAuthenticationMangerCallback != null) {
            this.initAuthenticationMangerCallback.notifyInitAuthenticationMangerFinished(errorCode);
        }

    }

    protected int work() {

        RsaLog.d(TAG, "work");
        manager.db = BioAuthenticationEnrollmentDataSourceFactory.getBioAuthenticationEnrollmentDataSource((BioAuthenticationDataSourceType)
                        Configuration.getObject(Keys.ENROLLMENT_DATA_SOURCE), context);

        // A failed check stops setup before any method is registered, so the manager stays
        // uninitialized while its db field holds the store that failed.
        if (!manager.db.check()) {
            RsaLog.e(TAG, "DB problem (probably encryption key problem)");
            return 10;

        }

        BioAuthenticationType[] allEnrollmentsAllMethods = BioAuthenticateManager.getEnrollmentMethodsFromObject(
                (Object[]) Configuration.getObject(Keys.ENROLLMENT_METHODS)
        );

        for (BioAuthenticationType currentType : allEnrollmentsAllMethods) {
            RsaLog.d(TAG, "Start Initializing " + currentType.getName());
            BioAuthenticationInterface bioAuthenticateInterface = BioAuthenticationMethodFactory.getMethod(currentType, context);
            // Types the factory cannot build, or that the device does not support, are left out of
            // the map, so later queries never offer them.
            if (bioAuthenticateInterface != null) {
                if (bioAuthenticateInterface.supportedByDevice()) {
                    bioAuthenticateInterface.setCallback(manager);
                    manager.availableAuthenticationMethods.put(bioAuthenticateInterface.whatIsMyType(),bioAuthenticateInterface);

                }
            }
            RsaLog.d(TAG, "Finish Initializing " + currentType.getName());
        }

        // Saved after registration; the value is false when the configuration has no
        // FINGERPRINT_SCREEN_AS_DIALOG entry.
        BioAuthenticationConfigurationDataSourceSP
                .getInstance(context.getApplicationContext())
                .saveFingerPrintScreenDialogStatus(Configuration.getBoolean(Keys
                .FINGERPRINT_SCREEN_AS_DIALOG, Boolean.valueOf(false)));
        manager.initlized = true;
        return 0;
    }
}
