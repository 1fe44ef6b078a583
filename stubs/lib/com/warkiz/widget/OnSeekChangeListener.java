package com.warkiz.widget;

// Stand-in for the IndicatorSeekBar library's com.warkiz.widget.OnSeekChangeListener (not served by
// Maven Central). Holds only what CardAccountChangePaymentMethodFragment implements.

/**
 * Receives the changes of an IndicatorSeekBar.
 */
public interface OnSeekChangeListener {

    /** Called on every progress change, by the user or by setProgress. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
