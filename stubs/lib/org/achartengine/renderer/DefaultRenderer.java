/*
 * Keeps chart settings as plain fields with getters and setters. In this stub, antialiasing,
 * fit-legend, scale and start angle have no setters, so they always keep the defaults below; the
 * library's DefaultRenderer lets callers set each of them.
 */
package org.achartengine.renderer;

// Stand-in for AChartEngine's org.achartengine.renderer.DefaultRenderer (not served by Maven
// Central). Holds only what mz.co.bci.components.Graphics.DoughnutChartConfig/DoughnutChartView use,
// plus the getters the stand-in charts read.

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart-wide drawing settings and the per-series renderers. Pan, zoom, click, in-scroll and
 * margins are kept for the caller's configuration; the stand-in GraphicalView takes no touch input.
 */
public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<>();
    private boolean mAntialiasing = true;
    private boolean mFitLegend = false;
    private double mScale = 1;
    private float mStartAngle = 0;
    private boolean mApplyBackgroundColor;
    private int mBackgroundColor = Color.TRANSPARENT;
    private int mLabelsColor = Color.LTGRAY;
    private float mLabelsTextSize = 10;
    private float mLegendTextSize = 12;
    private boolean mShowLabels = true;
    private boolean mShowLegend = true;
    private boolean mPanEnabled = true;
    private boolean mZoomEnabled = true;
    private boolean mClickEnabled;
    private boolean mInScroll;
    private int[] mMargins = { 20, 30, 10, 20 };

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public boolean isAntialiasing() {
        return mAntialiasing;
    }

    public boolean isFitLegend() {
        return mFitLegend;
    }

    public double getScale() {
        return mScale;
    }

    public float getStartAngle() {
        return mStartAngle;
    }

    public boolean isApplyBackgroundColor() {
        return mApplyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getLabelsColor() {
        return mLabelsColor;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public void setLabelsTextSize(float textSize) {
        mLabelsTextSize = textSize;
    }

    public float getLegendTextSize() {
        return mLegendTextSize;
    }

    public void setLegendTextSize(float textSize) {
        mLegendTextSize = textSize;
    }

    public boolean isShowLabels() {
        return mShowLabels;
    }

    public void setShowLabels(boolean showLabels) {
        mShowLabels = showLabels;
    }

    public boolean isShowLegend() {
        return mShowLegend;
    }

    public void setShowLegend(boolean showLegend) {
        mShowLegend = showLegend;
    }

    /**
     * Pan, zoom, click, in-scroll and margins are only stored here: this stub has no getters for
     * them, unlike the library's DefaultRenderer, which exposes them for reading.
     */
    public void setPanEnabled(boolean enabled) {
        mPanEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public void setClickEnabled(boolean enabled) {
        mClickEnabled = enabled;
    }

    public void setInScroll(boolean inScroll) {
        mInScroll = inScroll;
    }

    /** Margins in the order top, left, bottom, right. */
    public void setMargins(int[] margins) {
        mMargins = margins;
    }
}
