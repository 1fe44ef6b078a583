package com.rsa.mobile.android.authenticationsdk.broadcast;

/**
 * BroadcastKeys - a set of keys for local broadcast actions
 */

public class BroadcastKeys {
    /**
     * Action strings for local broadcasts; sender and receiver must use the identical value.
     */
    public static final String CANCEL_BUTTON_CLICK_EVENT = "cancel_button_click_event";
    public static final String EXIT_DIALOG_DISMISS_EVENT = "exit_dialog_dismiss_event";
}
