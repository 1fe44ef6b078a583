/*
 * Sets up process-wide state when the app process starts and keeps the stored language applied
 * when the device configuration changes. onCreate saves the application context in a static field,
 * initializes the PersistentData database helper with it, passes the package version code to
 * HeaderInfo, and starts the LocalServer service when useLocalServer is true. getAppContext and
 * initializeSSLContext depend on that static context, so they only work once onCreate has run.
 * onConfigurationChanged reads the language from ServiceInfoData and pushes it back into the
 * resources whenever it differs from the new device locale.
 */
package mz.co.bci.banking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import mz.co.bci.R;
import mz.co.bci.banking.LocalServer.LocalServer;
import mz.co.bci.components.Object.HeaderInfo;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;

public class ApplicationClass extends Application {
    public static final String STORED_LANGUAGE_TAG = "storedLanguage";
    private static final String TAG = "ApplicationClass";
    /**
     * Read only in onCreate, so it decides whether LocalServer starts only if it is set before the
     * Application is created; it defaults to false.
     */
    public static boolean useLocalServer;
    /**
     * Null until onCreate assigns the application context; getAppContext returns this value as it
     * is.
     */
    private static Context context;
    /**
     * Set to false by BaseActivity and BaseFragment in onResume and to true in onPause.
     */
    public static boolean isBackground;

    /**
     * Requests a TLSv1.2 SSLContext and then asks Google Play services to install or update the
     * security provider. A repairable Play services error raises a system notification. If Play
     * services is unavailable, a dialog on the given activity finishes that activity when OK is
     * tapped.
     */
    public static void initializeSSLContext(final Activity activity) {
        try {
            // The returned context is not stored, so this call only logs a
            // NoSuchAlgorithmException when TLSv1.2 is missing.
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            // Uses the static application context, so this must run after onCreate; before that
            // the argument is null.
            ProviderInstaller.installIfNeeded(ApplicationClass.getAppContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();

            GoogleApiAvailability
                    .getInstance().showErrorNotification(getAppContext(), e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e) {
            // The dialog is only shown once onCreate has set the static context, and it is built
            // on the caller's activity window.
            if (context != null) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.google_play_service_not_supported)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        }).show();
            }
        }
    }

    public static Context getAppContext() {
        return ApplicationClass.context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");

        String language = ServiceInfoData.getLanguage();
        // Takes the primary locale of the new configuration. For example, a stored "en" with a
        // device locale of "pt" leads to "en" being reapplied, while a null stored language leaves
        // the configuration untouched.
        String deviceLanguage = newConfig.getLocales().get(0).getLanguage();
        if (language != null && !language.equalsIgnoreCase(deviceLanguage)) {
            Locale locale = new Locale(language);
            // Works on a copy so the configuration object passed in by the system is not changed.
            Configuration config = new Configuration(newConfig);
            config.setLocale(locale);
            // From Android S onward the application's own resources are updated directly; older
            // versions go through the helper below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                //noinspection deprecation
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            } else {
                updateConfiguration(config);
            }
        }
    }

    /**
     * From Android O the locale is applied to the base context's resources; older versions apply it
     * through a ContextWrapper. Both use the deprecated Resources.updateConfiguration.
     */
    private void updateConfiguration(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //noinspection deprecation
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            // The wrapper resolves to this application's resources, so the update reaches the same
            // resources that getResources returns.
            Context context = new ContextWrapper(this);
            //noinspection deprecation
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before database setup so getAppContext and the helper below already see a valid
        // context.
        context = getApplicationContext();

        Log.v(TAG, "ApplicationClass onCreate");
        PersistentData.getSingleton().initDatabaseHelper(ApplicationClass.context);

        createHeaderInfo();

        //Enable local server
        if (useLocalServer) {
            Intent localServerIntent = new Intent(this, LocalServer.class);
            startService(localServerIntent);
        }
    }

    private void createHeaderInfo() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            // Stored as a decimal string; a versionCode of 42 becomes "42". If the package lookup
            // fails, the version is logged as an error and never set.
            HeaderInfo.setAppVersion(String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error : " + e.toString());
        }
    }
}
