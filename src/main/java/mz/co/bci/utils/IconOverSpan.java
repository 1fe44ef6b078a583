package mz.co.bci.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.util.Log;

/**
 * Reserves the wider of the icon and the covered text, and draws the icon over that text aligned
 * to the line top.
 */
public class IconOverSpan extends ReplacementSpan {

    private Drawable mIcon;
    private static final String TAG = "IconOverSpan";

    public IconOverSpan(Drawable icon) {
        super();
        mIcon = icon;
        Log.d(TAG, "<ctor>, icon intrinsic dimensions: "
                + mIcon.getIntrinsicWidth() + " x " + mIcon.getIntrinsicHeight());
    }

    // This is where the space occupied by the icon is calculated
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {

        // The line has to be tall enough to draw the whole icon above the ascent,
        // so fm.top is moved up when the space between top and ascent is too small.

        if (fm != null) {
            // fm.top is negative
            int needed = mIcon.getIntrinsicHeight() - (-fm.top + fm.ascent);
            // For example, an icon 40 px high with top -30 and ascent -25 leaves a gap of 5. That
            // gives needed 35, so top becomes -65.
            if (needed > 0) {
                fm.top -= needed;
            }
        }
        int textWidth = (int) Math.ceil(paint.measureText(text, start, end));
        int w = mIcon.getIntrinsicWidth();

        Log.d(TAG, "getSize(), returning " + textWidth + ", fm = " + fm);

        // The size returned is the max between the icon width, and the text surrounding the span
        return textWidth > w ? textWidth : w;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Log.d(TAG, "draw(), x = " + x + ", top = " + top + ", y = " + y + ", bottom = " + bottom);

        // The text is drawn first, the icon is drawn over it
        canvas.drawText(text, start, end, x, y, paint);

        // The icon is anchored at the line top and drawn at its intrinsic size, whatever the line
        // height is.
        mIcon.setBounds((int) x, top, (int) x + mIcon.getIntrinsicWidth(), top + mIcon.getIntrinsicHeight());
        mIcon.draw(canvas);
    }
}
