package mz.co.bci.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts between dp, px and sp with the display metrics of the given context.
 */
public class UnitConverterClass {

    /**
     * Rounds to the nearest whole pixel, so 15 dp on a density of 1.5 gives 23 px.
     */
    public static int convertDpToPx(int dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /**
     * The inverse of the sp scaling: pixels divided by the scaled density, which includes the
     * user's font size setting.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }
}
