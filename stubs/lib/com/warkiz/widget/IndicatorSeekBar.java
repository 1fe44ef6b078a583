package com.warkiz.widget;

// Stand-in for the IndicatorSeekBar library's com.warkiz.widget.IndicatorSeekBar (not served by
// Maven Central). Holds only what CardAccountChangePaymentMethodFragment uses.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar with progress 0..max and five ticks spread evenly over it (0, 25, 50, 75 and 100 for the
 * default max of 100), one per payment option of its caller. The listener gets the index of the
 * tick nearest the thumb. With thumb adjust auto on, the thumb snaps to that tick when released.
 */
public class IndicatorSeekBar extends SeekBar {

    private static final int TICKS_COUNT = 5;

    private OnSeekChangeListener mListener;
    private boolean mThumbAdjustAuto;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    SeekParams params = new SeekParams();
                    params.thumbPosition = getThumbPosition();
                    mListener.onSeeking(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mThumbAdjustAuto) {
                    setProgress(Math.round(getThumbPosition() * getTickInterval()));
                }
                if (mListener != null) {
                    mListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    /** Sets the progress, rounded to the nearest whole value. */
    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public void setThumbAdjustAuto(boolean adjustAuto) {
        mThumbAdjustAuto = adjustAuto;
    }

    private float getTickInterval() {
        return (getMax() - getMin()) / (float) (TICKS_COUNT - 1);
    }

    private int getThumbPosition() {
        return Math.round((getProgress() - getMin()) / getTickInterval());
    }
}
