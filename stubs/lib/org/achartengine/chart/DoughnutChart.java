package org.achartengine.chart;

// Stand-in for AChartEngine's org.achartengine.chart.DoughnutChart (not served by Maven Central).
// Holds only what mz.co.bci.components.Graphics.DoughnutChartView extends and calls.

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Doughnut chart: every category of the series is one ring, the first one outermost, and each
 * item is an arc sized by its share of the category's total, in the colour of the series renderer
 * with the item's index.
 */
public class DoughnutChart extends AbstractChart {

    protected MultipleCategorySeries mDataset;
    protected DefaultRenderer mRenderer;
    /** Centre of the rings; Integer.MAX_VALUE until draw computes it from the area. */
    protected int mCenterX = Integer.MAX_VALUE;
    protected int mCenterY = Integer.MAX_VALUE;

    public DoughnutChart(MultipleCategorySeries dataset, DefaultRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(mRenderer.isAntialiasing());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(mRenderer.getLabelsTextSize());
        int legendSize = getLegendSize(mRenderer, height / 5, 0);
        int right = x + width;
        int categories = mDataset.getCategoriesCount();
        String[] titles = new String[categories];
        for (int k = 0; k < categories; k++) {
            titles[k] = mDataset.getCategory(k);
        }
        if (mRenderer.isFitLegend()) {
            legendSize = drawLegend(canvas, mRenderer, titles, x, right, y, width, height, legendSize,
                    paint, true);
        }
        int bottom = y + height - legendSize;
        drawBackground(mRenderer, canvas, x, y, width, height, paint, false, 0);
        if (mCenterX == Integer.MAX_VALUE) {
            mCenterX = (x + right) / 2;
        }
        if (mCenterY == Integer.MAX_VALUE) {
            mCenterY = (y + bottom) / 2;
        }
        float radius = (float) (Math.min(right - x, bottom - y) * 0.35 * mRenderer.getScale());
        // The rings share the outer half of the radius; the inner half stays as the hole.
        float ringWidth = categories == 0 ? 0 : radius / 2 / categories;
        int count = mRenderer.getSeriesRendererCount();
        List<RectF> prevLabelsBounds = new ArrayList<>();
        for (int k = 0; k < categories; k++) {
            float outer = radius - k * ringWidth;
            float middle = outer - ringWidth / 2;
            RectF oval = new RectF(mCenterX - middle, mCenterY - middle, mCenterX + middle, mCenterY + middle);
            double[] values = mDataset.getValues(k);
            String[] itemTitles = mDataset.getTitles(k);
            double total = 0;
            for (double value : values) {
                total += value;
            }
            float currentAngle = mRenderer.getStartAngle();
            for (int i = 0; i < values.length; i++) {
                float angle = total == 0 ? 0 : (float) (values[i] / total * 360);
                paint.setColor(mRenderer.getSeriesRendererAt(i % count).getColor());
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ringWidth);
                canvas.drawArc(oval, currentAngle, angle, false, paint);
                paint.setStyle(Paint.Style.FILL);
                drawLabel(canvas, itemTitles[i], mRenderer, prevLabelsBounds, mCenterX, mCenterY,
                        outer - ringWidth, outer, currentAngle, angle, x, right,
                        mRenderer.getLabelsColor(), paint, false, true);
                currentAngle += angle;
            }
        }
        paint.setStrokeWidth(0);
        drawLegend(canvas, mRenderer, titles, x, right, y, width, height, legendSize, paint, false);
        drawTitle(canvas, x, y, width, paint);
    }

    /** Draws the series title centred at the top of the area, when there is one. */
    protected void drawTitle(Canvas canvas, int x, int y, int width, Paint paint) {
        if (mDataset == null || mDataset.getTitle() == null || mDataset.getTitle().isEmpty()) {
            return;
        }
        Paint.Align oldAlign = paint.getTextAlign();
        paint.setColor(mRenderer.getLabelsColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mDataset.getTitle(), x + width / 2f, y + paint.getTextSize(), paint);
        paint.setTextAlign(oldAlign);
    }

    /** A square marker in the series' colour. */
    @Override
    public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
                                int seriesIndex, Paint paint) {
        canvas.drawRect(x, y - 5, x + 10, y + 5, paint);
    }

    @Override
    public int getLegendShapeWidth(int seriesIndex) {
        return 10;
    }
}
