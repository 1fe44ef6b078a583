package com.rsa.mobile.android.authenticationsdk.analytics;

import android.content.Context;

/**
 * One user action or API call inside the SDK, recorded through {@link Analytics#add(PageRequest)}.
 * The optional label names the screen the event happened on.
 */
public class EventRequest extends PageRequest
{
    public enum Category
    {
        API,
        BUTTON_CLICK,
        NOTIFICATIONS,
        AUTHENTICATE,
        ENROLL
    }

    public enum Action
    {
        GET_ALL_AVAILABLE_METHODS,
        UNENROLL_ALL,
        UNENROLL_FINGER,
        FINISH,
        CANCEL,
        BACK,
        NO,
        YES,
        NEXT,
        VERIFY,
        AZURE_REGISTER,
        AZURE_UNREGISTER,
        HANDLE_OTP,
        HANDLE_BIO,
        TRX_VERIFY,
        TRX_REJECT,
        FINGERPRINT_SUCCESS,
        FINGERPRINT_CANCEL,
        FINGERPRINT_FAIL
    }

    private final Category category;
    private final Action action;
    private final String label;

    public EventRequest(Context context, Category category, Action action)
    {
        this(context, category, action, null);
    }

    public EventRequest(Context context, Category category, Action action, String label)
    {
        // An event is not a screen, so no screen name is recorded for it.
        super(context, null);
        this.category = category;
        this.action = action;
        this.label = label;
    }

    @Override
    public String toString()
    {
        return "EventRequest{category=" + category + ", action=" + action + ", label=" + label
                + ", package=" + packageName + ", time=" + timestamp + "}";
    }
}
