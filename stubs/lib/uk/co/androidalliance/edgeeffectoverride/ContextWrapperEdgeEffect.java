package uk.co.androidalliance.edgeeffectoverride;

// Stand-in for the edgeeffectoverride library's ContextWrapperEdgeEffect (not served by Maven
// Central). Holds only what mz.co.bci.widget.EndlessListView/EndlessFavoriteListView use.

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context that a scrolling view is created with to carry the colour of its edge glow. Views
 * that read it (EdgeEffectScrollView) take the colour from here; the platform gives a Context no
 * way to recolour the glow of a view that already exists.
 */
public class ContextWrapperEdgeEffect extends ContextWrapper {

    private Integer mEdgeEffectColor;

    public ContextWrapperEdgeEffect(Context base) {
        super(base);
    }

    public void setEdgeEffectColor(int color) {
        mEdgeEffectColor = color;
    }

    /** The colour set, or null while none was set. */
    public Integer getEdgeEffectColor() {
        return mEdgeEffectColor;
    }
}
