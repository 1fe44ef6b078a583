/*
 * Draws concentric doughnut rings, one per category of a MultipleCategorySeries, and can print a
 * masked or formatted total inside the hole. draw first lays out the legend and works out a radius
 * from the free area. For each category it paints pie wedges, then covers their middle with a
 * background-coloured disc, so the next, smaller category appears as the next ring inward. The
 * radius field is shared: draw shrinks it ring by ring, and drawLegendMidle sizes the centre text
 * from whatever value draw left in it, so it only makes sense after draw. mStep is likewise reset
 * in draw and used up by drawLegendShape.
 */
package mz.co.bci.components.Graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.IntegratedPosition;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.TypeFaceProvider;

import org.achartengine.chart.DoughnutChart;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class DoughnutChartView extends DoughnutChart {
    /**
     * Fraction of the shorter side of the drawing area used for the outer radius, multiplied by
     * two and by the renderer scale in draw.
     */
    double rCoefRadius;
    /**
     * Total ring-thickness fraction, split evenly among the categories in draw.
     */
    double decCoefRadius;
    private static final long serialVersionUID = 5088396846023793921L;
    private MultipleCategorySeries mDataset;
    private int mStep;
    private Context context;
    IntegratedPosition responseTotal;
    boolean showTextMiddle;

    private static final int MAX_FONT_SIZE = 20;

    int radius;
    /**
     * Only this constructor sets context and responseTotal, which drawLegendMidle reads, so the
     * centre text depends on it; the coefficients are fixed at 0.2 and 0.15.
     */
    public DoughnutChartView(Context context, MultipleCategorySeries dataset, DefaultRenderer renderer, boolean showTextMiddle, IntegratedPosition response) {
        super(null, renderer);
        this.context = context;
        mDataset = dataset;
        rCoefRadius = 0.2;
        decCoefRadius = 0.15;
        this.showTextMiddle = showTextMiddle;
        this.responseTotal = response;
    }

    /**
     * The constructor.
     *
     * @param dataset the multiple category dataset
     * @param renderer the multiple category renderer
     */

    public DoughnutChartView(MultipleCategorySeries dataset, DefaultRenderer renderer, double radiusCoefficient, double decreaseRatio, boolean showTextMiddle) {

        // The superclass gets null for the dataset; all drawing here reads mDataset instead.
        super(null, renderer);
        mDataset = dataset;
        rCoefRadius = radiusCoefficient;
        decCoefRadius = decreaseRatio;
        this.showTextMiddle = showTextMiddle;
    }
    /**
     * Draws a doughnut chart.
     *
     * @param canvas the canvas
     * @param x the top left x value of the view to draw to
     * @param y the top left y value of the view to draw to
     * @param width the width of the view to draw to
     * @param height the height of the view to draw to
     * @param paint the paint
     */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(mRenderer.isAntialiasing());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(mRenderer.getLabelsTextSize());
        int legendSize = getLegendSize(mRenderer, height / 5, 0);
        int right = x + width;
        int sLength = mDataset.getCategoriesCount();
        String[] titles = new String[sLength];
        for (int i = 0; i < sLength; i++) {
            titles[i] = mDataset.getCategory(i);
        }
        if (mRenderer.isFitLegend()) {
            // With the last flag true, this pass yields the legend height, which is then taken off
            // the bottom of the drawing area.
            legendSize = drawLegend(canvas, mRenderer, titles, x, right, y, width, height,
                    legendSize, paint, true);
        }
        int bottom = y + height - legendSize;
        drawBackground(mRenderer, canvas, x, y, width, height, paint, false, 0);

        // Start value for drawLegendShape, which decrements it before each circle.
        mStep = 7;
        double coefRadius = rCoefRadius *mRenderer.getScale();
        // Per-ring thickness fraction; for example, 0.15 over three categories gives 0.05.
        double ratio =decCoefRadius/sLength;
        // The centre is computed only while it still holds the Integer.MAX_VALUE marker, so a
        // centre already set on the chart is kept.
        if (mCenterX == Integer.MAX_VALUE) {
            mCenterX = (x + right) / 2;
        }
        if (mCenterY == Integer.MAX_VALUE) {
            mCenterY = (y + bottom) / 2;
        }
        double minSize = Math.min(Math.abs(right-x), Math.abs(bottom-y));
        // Example: at scale 1, a 500 by 400 area with coefficient 0.2 gives minSize 400 and radius
        // 0.2*400*2 = 160.
        radius = (int)(coefRadius*minSize*2.0);
        float centerRadius = radius * 1.1f;
        List<RectF> prevLabelsBounds = new ArrayList<RectF>();
        float instideRadius = radius * 0.9f;
        double totalValue = 0.0;
        for(int k=0; k< sLength; k++){
            int length = mDataset.getItemCount(k);
            // Reset for each category, so after the loop totalValue is the sum of the last
            // category only.
            totalValue = 0.0;
            String[] titles2 = new String[length];
            for (int i = 0; i < length; i++) {
                totalValue += mDataset.getValues(k)[i];
                titles2[i] = mDataset.getTitles(k)[i];
            }
            float currentAngle = mRenderer.getStartAngle();
            int mRadius = radius;
            RectF arcRange = new RectF(mCenterX -mRadius, mCenterY -mRadius, mCenterX + mRadius, mCenterY + mRadius);
            for (int i = 0; i < length; i++) {
                // Colour is chosen by item index, so item i has the same colour in every ring.
                paint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
                float value = (float) mDataset.getValues(k)[i];
                // Each wedge gets its share of 360 degrees; values 1, 1 and 2 give 90, 90 and 180.
                float angle = (float)((value/totalValue)*360);
                canvas.drawArc(arcRange, currentAngle, angle, true, paint);
                drawLabel(canvas, mDataset.getTitles(k)[i], mRenderer, prevLabelsBounds, mCenterX,
                        mCenterY, instideRadius, centerRadius, currentAngle, angle, x, right,
                        mRenderer.getLabelsColor(), paint, true, false);
                currentAngle += angle;
            }

            double subtValue = minSize*ratio;
            // Continuing the example: subtValue is 400*0.05 = 20, so radius drops from 160 to 140;
            // the compound assignment narrows the double result back to int.
            radius += -subtValue;
            // Label inner radius shrinks with the ring, but by 2 pixels less.
            instideRadius += -(subtValue-2f);

            // Cover the inner part with the background color to form the next ring
            if (mRenderer.getBackgroundColor() != Color.TRANSPARENT) {
                paint.setColor(mRenderer.getBackgroundColor());
            } else {
                paint.setColor(Color.WHITE);
            }
            paint.setStyle(Paint.Style.FILL);
            // This full disc erases the centre of the wedges just drawn; the next category draws
            // inside it one pixel smaller after the decrement below, so a one-pixel background
            // line separates the rings.
            canvas.drawArc(new RectF(mCenterX - radius, mCenterY - radius, mCenterX + radius, mCenterY + radius), 0, 360, true, paint);
            radius--;
        }

        prevLabelsBounds.clear();
        // This second pass paints the legend now that the rings are drawn.
        drawLegend(canvas, mRenderer, titles, x, right, y, width, height,
                legendSize, paint, false);
        drawTitle(canvas, x, y, width, paint);
        if(showTextMiddle){
            drawLegendMidle(canvas, totalValue, mCenterX, mCenterY, paint);
        }
    }

    @Override
    public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
                                int seriesIndex, Paint paint) {
        // The pre-decrement makes each legend circle smaller and shifts it: radius 6 at x+4 first,
        // then radius 5 at x+5, until draw resets mStep.
        canvas.drawCircle(x + 10 -(--mStep), y, mStep, paint);
    }

    @Override
    public int getLegendShapeWidth(int seriesIndex) {
        return 10;
    }

    /**
     * Get privacy switch state.
     *
     * @return the privacy switch state.
     */
    private boolean getPrivacySwitchState(Context context) {
        // Reads the stored privacy toggle, which is false when nothing has been saved.
        return context.getSharedPreferences("PrivacySettings", Context.MODE_PRIVATE).getBoolean("switchState", false);
    }

    public void drawLegendMidle(Canvas canvas, double totalAmount, float midleX, float midleY, Paint paint){
        Typeface tf;
        paint.setColor(context.getResources().getColor(R.color.text_grey_dark));
        paint.setTextAlign(Paint.Align.CENTER);
        String signing = responseTotal.getAmountValueSign();
        // When privacy is on, asterisks replace the amount.
        String valueStr = Boolean.valueOf(getPrivacySwitchState(this.context)) ? "****" : FormatterClass.formatNumberToDisplay(responseTotal.getAmountValue());
        // Only the signs "-" and "+" produce text: "-" is kept with a space before the value, "+"
        // is dropped, and any other sign gives an empty string.
        valueStr = signing.equals("-")? (signing+" "+valueStr):signing.equals("+")? valueStr:"";
        Rect bounds = new Rect();
        // Text may span 80 percent of the current ring diameter, using the radius left by draw.
        float desiredWidth = radius *2*0.8f;
        int size = determineMaxTextSize(valueStr, desiredWidth);
        // Converts the 20 sp cap to pixels for this screen.
        int maximumFont = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, MAX_FONT_SIZE, context.getResources().getDisplayMetrics());

        if(size>maximumFont)
            size = maximumFont;

        paint.setTextSize(size);
        paint.getTextBounds(valueStr, 0, valueStr.length(), bounds);


        tf = TypeFaceProvider.getTypeFace(this.context, "fonts/US101.TTF");
        paint.setTypeface(tf);
        // Draws the amount above the centre, raised by half its height.
        canvas.drawText(valueStr, midleX, midleY - bounds.height()/2, paint);

        // The label lines use 60 percent of the amount's size.
        size = (int)(size*0.6);
        paint.setTextSize(size);
        tf = TypeFaceProvider.getTypeFace(this.context, "fonts/US101.TTF");
        paint.setTypeface(tf);
        bounds = new Rect();
        paint.getTextBounds("TOTAL", 0, 5, bounds);
        // "TOTAL" sits just below the centre, offset by its own height plus 5 percent of the
        // radius.
        canvas.drawText("TOTAL", midleX, (float)(bounds.height()+radius*0.05+midleY), paint);

        paint.setTextSize(size);
        bounds = new Rect();
        paint.getTextBounds("(MZN)", 0, 5, bounds);
        tf = TypeFaceProvider.getTypeFace(this.context, "fonts/US101.TTF");
        paint.setTypeface(tf);
        paint.setColor(context.getResources().getColor(R.color.integrated_position_table_value));
        // "(MZN)" is placed near the lower inner edge, one text height plus 5 percent of the
        // radius above it, in a different colour.
        canvas.drawText("(MZN)", midleX, (float)(midleY+(radius -(bounds.height()+radius*0.05))), paint);

    }

    /**
     * Grows a scratch Paint one size unit at a time until the string is at least desiredWidth
     * wide, so the result is the first size that reaches the width, not the last that fits; an
     * empty string stops after one step and returns 1.
     */
    private int determineMaxTextSize(String str, float desiredWidth)
    {

        Paint paint = new Paint();

        int size = 0;
        do {
            paint.setTextSize(++size);
        } while(str.length() > 0 && paint.measureText(str) < desiredWidth);

        return size;
    }
}
