package mz.co.bci.utils;

import android.content.Context;
import android.util.Log;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Helpers for values sent in the JSON requests.
 */
public class JSONUtils {

    private static final String TAG = "JSONUtils";

    /**
     * Turns a two-letter ISO 3166 country code into the three-letter one, e.g. "mz" gives "MOZ".
     * An empty code gives "". A code the platform does not know is logged and gives null.
     */
    public static String getIso3Country(Context context, String iso2) {
        if (iso2 == null) {
            return null;
        }
        try {
            return new Locale("", iso2.trim().toUpperCase(Locale.ROOT)).getISO3Country();
        } catch (MissingResourceException e) {
            Log.e(TAG, "No ISO3 code for country: " + iso2);
            return null;
        }
    }
}
