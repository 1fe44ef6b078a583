/*
 * Keeps one UI setting, whether the fingerprint screen is shown as a dialog, in a private
 * SharedPreferences file through a process-wide singleton.
 */
package com.rsa.mobile.android.authenticationsdk.db;

import android.content.Context;
import android.content.SharedPreferences;

public class BioAuthenticationConfigurationDataSourceSP {
    private final String SP_PREFERENCES = "CONFIGURATION_PREFERENCES";
    private static BioAuthenticationConfigurationDataSourceSP INSTANCE = null;

    private SharedPreferences mSharedPreferences;

    private BioAuthenticationConfigurationDataSourceSP(Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The singleton is created lazily under a lock and holds the application context, so no
     * Activity is retained. Later calls ignore the context they pass in.
     */
    public static synchronized BioAuthenticationConfigurationDataSourceSP getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BioAuthenticationConfigurationDataSourceSP(context.getApplicationContext());
        }
        return INSTANCE;
    }

    public void saveFingerPrintScreenDialogStatus(boolean isEnabled) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(Keys.KEY_FINGERPRINT_SCREEN_AS_DIALOG, isEnabled);
        // apply() updates memory at once and writes to disk in the background, so the getter below
        // sees the new value immediately.
        editor.apply();
    }

    public boolean getFingerPrintScreenDialogStatus() {
        // Returns false until a value has been saved.
        return mSharedPreferences.getBoolean(Keys.KEY_FINGERPRINT_SCREEN_AS_DIALOG, false);
    }

    public static class Keys {
        public static final String KEY_FINGERPRINT_SCREEN_AS_DIALOG = "FINGERPRINT_SCREEN_AS_DIALOG";

    }
}
