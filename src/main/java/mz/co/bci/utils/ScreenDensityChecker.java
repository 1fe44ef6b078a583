package mz.co.bci.utils;

import android.content.Context;

import mz.co.bci.R;

/**
 * Gives the screen class sent to the server as the campaign image "dimension": "tablet" when the
 * isTablet resource is true, otherwise "phone". GetImageSpiceRequest compares against "tablet".
 */
public class ScreenDensityChecker {

    private static final String SCREEN_PHONE = "phone";
    private static final String SCREEN_TABLET = "tablet";

    public static String getScreenDensity(Context context) {
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            return SCREEN_TABLET;
        }
        return SCREEN_PHONE;
    }
}
