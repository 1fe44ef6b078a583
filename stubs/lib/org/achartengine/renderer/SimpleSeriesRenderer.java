package org.achartengine.renderer;

// Stand-in for AChartEngine's org.achartengine.renderer.SimpleSeriesRenderer (not served by Maven
// Central). Holds only what mz.co.bci.components.Graphics.DoughnutChartConfig/DoughnutChartView use.

import android.graphics.Color;

/**
 * Drawing settings of one series (one slice index of a doughnut): its colour.
 */
public class SimpleSeriesRenderer {

    private int mColor = Color.BLUE;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
