package org.achartengine.chart;

// Stand-in for AChartEngine's org.achartengine.chart.AbstractChart (not served by Maven Central).
// Holds only the drawing helpers that mz.co.bci.components.Graphics.DoughnutChartView calls.

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Base of the charts a GraphicalView shows: draw paints the chart into the given area, and the
 * helpers paint the background, the legend and the slice labels.
 */
public abstract class AbstractChart {

    /** Draws the chart into the area with top left corner (x, y). */
    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

    /** Draws the legend marker of one series with its right edge at x + getLegendShapeWidth. */
    public abstract void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
                                         int seriesIndex, Paint paint);

    /** Width the legend marker of the series takes. */
    public abstract int getLegendShapeWidth(int seriesIndex);

    /**
     * Fills the area with the given colour when newColor is set, otherwise with the renderer's
     * background colour when the renderer applies one.
     */
    protected void drawBackground(DefaultRenderer renderer, Canvas canvas, int x, int y, int width,
                                  int height, Paint paint, boolean newColor, int color) {
        if (renderer.isApplyBackgroundColor() || newColor) {
            paint.setColor(newColor ? color : renderer.getBackgroundColor());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
    }

    /**
     * Height kept for the legend at the bottom: defaultHeight plus extraHeight, or 0 when the
     * legend is hidden.
     */
    protected int getLegendSize(DefaultRenderer renderer, int defaultHeight, float extraHeight) {
        if (!renderer.isShowLegend()) {
            return 0;
        }
        return Math.round(defaultHeight + extraHeight);
    }

    /**
     * Lays the titles out in rows from left to right in the bottom legendSize pixels of the area,
     * each with its series' marker and the series' colour. With calculate set nothing is drawn.
     *
     * @return the height the rows take, or 0 when the legend is hidden
     */
    protected int drawLegend(Canvas canvas, DefaultRenderer renderer, String[] titles, int left,
                             int right, int y, int width, int height, int legendSize, Paint paint,
                             boolean calculate) {
        if (!renderer.isShowLegend() || titles.length == 0) {
            return 0;
        }
        float oldTextSize = paint.getTextSize();
        int oldColor = paint.getColor();
        Paint.Align oldAlign = paint.getTextAlign();
        paint.setTextSize(renderer.getLegendTextSize());
        paint.setTextAlign(Paint.Align.LEFT);
        float lineHeight = renderer.getLegendTextSize() + 5;
        int count = renderer.getSeriesRendererCount();
        float startX = left + 10;
        float currentX = startX;
        float currentY = y + height - legendSize + lineHeight;
        int rows = 1;
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i] == null ? "" : titles[i];
            float entryWidth = getLegendShapeWidth(i) + 5 + paint.measureText(title) + 10;
            if (currentX + entryWidth > right && currentX > startX) {
                currentX = startX;
                currentY += lineHeight;
                rows++;
            }
            if (!calculate && count > 0) {
                SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i % count);
                paint.setColor(seriesRenderer.getColor());
                drawLegendShape(canvas, seriesRenderer, currentX, currentY - lineHeight / 3, i, paint);
                paint.setColor(renderer.getLabelsColor());
                canvas.drawText(title, currentX + getLegendShapeWidth(i) + 5, currentY, paint);
            }
            currentX += entryWidth;
        }
        paint.setTextSize(oldTextSize);
        paint.setColor(oldColor);
        paint.setTextAlign(oldAlign);
        return Math.round(rows * lineHeight + 5);
    }

    /**
     * Draws a slice label at the middle angle of the slice, when the renderer shows labels. Inside
     * puts the text between shortRadius and longRadius; otherwise it goes beyond longRadius,
     * joined to the slice by a line from shortRadius when line is set, and kept between left and
     * right. A label that would overlap one in prevLabelsBounds moves down until it is clear.
     */
    protected void drawLabel(Canvas canvas, String labelText, DefaultRenderer renderer,
                             List<RectF> prevLabelsBounds, int centerX, int centerY, float shortRadius,
                             float longRadius, float currentAngle, float angle, int left, int right,
                             int color, Paint paint, boolean line, boolean inside) {
        if (!renderer.isShowLabels() || labelText == null) {
            return;
        }
        Paint.Align oldAlign = paint.getTextAlign();
        Paint.Style oldStyle = paint.getStyle();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        double middle = Math.toRadians(currentAngle + angle / 2);
        double cos = Math.cos(middle);
        double sin = Math.sin(middle);
        float textWidth = paint.measureText(labelText);
        float textHeight = paint.getTextSize();
        float textX;
        float textY;
        if (inside) {
            float radius = (shortRadius + longRadius) / 2;
            paint.setTextAlign(Paint.Align.CENTER);
            textX = (float) (centerX + radius * cos);
            textY = (float) (centerY + radius * sin) + textHeight / 3;
        } else {
            float startX = (float) (centerX + shortRadius * cos);
            float startY = (float) (centerY + shortRadius * sin);
            float endX = (float) (centerX + longRadius * cos);
            float endY = (float) (centerY + longRadius * sin);
            if (line) {
                canvas.drawLine(startX, startY, endX, endY, paint);
            }
            if (cos >= 0) {
                paint.setTextAlign(Paint.Align.LEFT);
                textX = Math.min(endX + 4, right - textWidth);
            } else {
                paint.setTextAlign(Paint.Align.RIGHT);
                textX = Math.max(endX - 4, left + textWidth);
            }
            textY = endY + textHeight / 3;
        }
        float boundsLeft = paint.getTextAlign() == Paint.Align.LEFT ? textX
                : paint.getTextAlign() == Paint.Align.RIGHT ? textX - textWidth : textX - textWidth / 2;
        RectF bounds = new RectF(boundsLeft, textY - textHeight, boundsLeft + textWidth, textY);
        boolean moved = true;
        // bounded: far from the origin a float can't take a 1-pixel step
        for (int pass = 0; moved && pass < 100; pass++) {
            moved = false;
            for (RectF previous : prevLabelsBounds) {
                if (RectF.intersects(previous, bounds)) {
                    float shift = previous.bottom - bounds.top + 1;
                    bounds.offset(0, shift);
                    textY += shift;
                    moved = true;
                }
            }
        }
        prevLabelsBounds.add(bounds);
        canvas.drawText(labelText, textX, textY, paint);
        paint.setTextAlign(oldAlign);
        paint.setStyle(oldStyle);
    }
}
