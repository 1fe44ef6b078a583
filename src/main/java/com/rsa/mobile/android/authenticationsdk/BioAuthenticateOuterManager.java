/*
 * Wraps the shared BioAuthenticateManager behind a smaller public surface. The factory builds the
 * inner manager from a configuration and creates a new wrapper only if that succeeds; every
 * instance method then delegates to the static inner manager. Both references are static, so a
 * later factory call changes what earlier wrappers forward to.
 */
package com.rsa.mobile.android.authenticationsdk;

import android.content.Context;

import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.db.EncryptionKeysDB;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationCallback;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;

public class BioAuthenticateOuterManager {


    private static final String TAG = "BioAuthenticateOuterManager";
    private OuterConfiguration myOuterConfiguration = null;
    private static BioAuthenticateManager bioAuthenticateManager = null;
    private static BioAuthenticateOuterManager bioAuthenticateOuterManager = null;

    private BioAuthenticateOuterManager() {
    }


    public static BioAuthenticateOuterManager getBioAuthenticateOuterManager(OuterConfiguration myOuterConfiguration, Context context) {

        return getBioAuthenticateOuterManager(myOuterConfiguration, context, null);
    }

    public static BioAuthenticateOuterManager getBioAuthenticateOuterManager(OuterConfiguration myOuterConfiguration, Context context, InitAuthenticationMangerCallback initAuthenticationMangerCallback) {


        // With a null configuration, or when the inner manager cannot be built, the previously
        // built wrapper is returned, which is null on a first call.
        if (myOuterConfiguration != null) {

            bioAuthenticateManager = BioAuthenticateManager.getInstance(myOuterConfiguration, context, initAuthenticationMangerCallback);
            
            if (bioAuthenticateManager == null) {
                return bioAuthenticateOuterManager;
            }

            // With an init callback, the wrapper is created before background init completes, so
            // its methods should wait for that callback.
            bioAuthenticateOuterManager = new BioAuthenticateOuterManager();
            bioAuthenticateOuterManager.myOuterConfiguration = myOuterConfiguration;
        }

        return bioAuthenticateOuterManager;
    }


    public OuterConfiguration getOuterConfiguration() {
        return myOuterConfiguration;
    }

    public boolean canAuthenticate() {
        return bioAuthenticateManager.canAuthenticate();
    }

    public boolean canEnroll() {
        return bioAuthenticateManager.canEnroll();
    }

    public boolean canUnEnroll() {
        return bioAuthenticateManager.canUnEnroll();
    }


    public void setCallback(BioAuthenticationCallback callback) {
        bioAuthenticateManager.setCallback(callback);
    }

    public void unenroll() {
        bioAuthenticateManager.unenrollment();
    }

    public void unenroll(BioAuthenticationType t) {
        bioAuthenticateManager.unenrollment(t);
    }

    public void clearCache() {
        bioAuthenticateManager.clearCache();
    }

    /**
     * Static and needs no wrapper instance, so it can be called before or without any factory
     * call.
     */
    public static void reset(Context context) {
        EncryptionKeysDB.reset(context);
    }


}
