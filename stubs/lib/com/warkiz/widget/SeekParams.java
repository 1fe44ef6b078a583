package com.warkiz.widget;

// Stand-in for the IndicatorSeekBar library's com.warkiz.widget.SeekParams (not served by Maven
// Central). Holds only what CardAccountChangePaymentMethodFragment uses.

/**
 * What an IndicatorSeekBar reports on a change.
 */
public class SeekParams {

    /** Index of the tick nearest the thumb, 0 at the start of the bar. */
    public int thumbPosition;
}
