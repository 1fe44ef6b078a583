package com.rsa.mobile.android.authenticationsdk.analytics;

import android.content.Context;

import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the page and event requests of the SDK. There is one instance per process; requests are
 * kept in memory in the order they were added and each one is logged. Nothing is sent anywhere.
 */
public class Analytics
{
    private static final String TAG = Analytics.class.getSimpleName();

    private static Analytics instance;

    private final List<PageRequest> requests = new ArrayList<>();

    private Analytics()
    {
    }

    /**
     * Every caller gets the same instance, whatever context it passes; the context may be null.
     */
    public static synchronized Analytics getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new Analytics();
        }
        return instance;
    }

    public synchronized void add(PageRequest request)
    {
        if (request == null)
        {
            return;
        }
        requests.add(request);
        RsaLog.d(TAG, "add " + request);
    }
}
