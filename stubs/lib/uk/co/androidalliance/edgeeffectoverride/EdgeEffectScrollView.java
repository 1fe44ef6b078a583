package uk.co.androidalliance.edgeeffectoverride;

// Stand-in for the edgeeffectoverride library's EdgeEffectScrollView (not served by Maven Central).
// Holds only what the Update*Fragment classes and OperationDetailsFragmentTablet use.

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView for layouts. Created with a ContextWrapperEdgeEffect that holds a colour, it paints
 * its edge glow in that colour where the platform allows (API 29+); otherwise the glow keeps the
 * theme's colour.
 */
public class EdgeEffectScrollView extends ScrollView {

    public EdgeEffectScrollView(Context context) {
        this(context, null);
    }

    public EdgeEffectScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public EdgeEffectScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof ContextWrapperEdgeEffect
                && ((ContextWrapperEdgeEffect) context).getEdgeEffectColor() != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setEdgeEffectColor(((ContextWrapperEdgeEffect) context).getEdgeEffectColor());
        }
    }
}
