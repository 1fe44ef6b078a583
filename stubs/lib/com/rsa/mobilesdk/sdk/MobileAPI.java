package com.rsa.mobilesdk.sdk;

// Stand-in for com.rsa.mobilesdk.sdk.MobileAPI of the device-data SDK whose com.rsa.mobilesdk.sdk.api
// package is in src/main/java (the rest of that SDK is not in the tree). Holds only what
// mz.co.bci.banking.BaseActivity uses: getInstance, initSDK and collectInfo, which reads the device
// data from Android's own APIs.

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Collects data about the device the app runs on, as a JSON string the app sends to its server.
 * One instance per process.
 */
public class MobileAPI {

    private static final String TAG = "MobileAPI";

    private static MobileAPI instance;

    private final Context context;
    private Properties properties;

    private MobileAPI(Context context) {
        this.context = context;
    }

    /**
     * The first call fixes the context (its application context); later calls return the same
     * instance.
     */
    public static synchronized MobileAPI getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new MobileAPI(appContext);
        }
        return instance;
    }

    /**
     * Keeps the SDK configuration. collectInfo works with or without it.
     */
    public synchronized void initSDK(Properties properties) {
        this.properties = properties != null ? (Properties) properties.clone() : new Properties();
        RsaLogger.log(TAG, "initSDK with " + this.properties.size() + " properties");
    }

    /**
     * The device data as a JSON object string: hardware (manufacturer, brand, model, device), OS
     * (name, release, API level), locale, screen (pixels and density) and time zone, plus the
     * collection time. Returns null if the JSON cannot be built.
     */
    public synchronized String collectInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("Manufacturer", Build.MANUFACTURER);
            info.put("Brand", Build.BRAND);
            info.put("Model", Build.MODEL);
            info.put("Device", Build.DEVICE);
            info.put("OsName", "Android");
            info.put("OsVersion", Build.VERSION.RELEASE);
            info.put("OsLevel", Build.VERSION.SDK_INT);

            Configuration configuration = context.getResources().getConfiguration();
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? configuration.getLocales().get(0) : configuration.locale;
            info.put("Locale", (locale != null ? locale : Locale.getDefault()).toString());

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            info.put("ScreenWidth", metrics.widthPixels);
            info.put("ScreenHeight", metrics.heightPixels);
            info.put("ScreenDensity", metrics.densityDpi);

            TimeZone timeZone = TimeZone.getDefault();
            long now = System.currentTimeMillis();
            info.put("Timezone", timeZone.getID());
            // Offset from UTC in minutes at the collection time (daylight saving included)
            info.put("TimezoneOffset", timeZone.getOffset(now) / 60000);
            info.put("Timestamp", now);

            return info.toString();
        } catch (JSONException e) {
            Log.e(TAG, "collectInfo failed", e);
            return null;
        }
    }
}
