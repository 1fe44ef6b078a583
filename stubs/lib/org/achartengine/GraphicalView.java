package org.achartengine;

// Stand-in for AChartEngine's org.achartengine.GraphicalView (not served by Maven Central).
// Holds only what mz.co.bci.components.Graphics.DoughnutChartConfig/DoughnutChartCall use.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.AbstractChart;

/**
 * View that shows a chart: onDraw hands the area inside the padding to the chart's draw.
 */
public class GraphicalView extends View {

    private final AbstractChart mChart;
    private final Paint mPaint = new Paint();

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        mChart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The chart changes colour, style, size and alignment on the paint, so each pass starts clean.
        mPaint.reset();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        mChart.draw(canvas, left, top, getWidth() - left - getPaddingRight(),
                getHeight() - top - getPaddingBottom(), mPaint);
    }
}
