/*
 * Shows the authentication-failed screen from its layout and logs an AUTHENTICATION_FAIL page view
 * each time the view is created. The analytics instance is taken in onAttach, which runs before
 * onViewCreated, so it is already set when the page view is added.
 */
package com.rsa.mobile.android.authenticationsdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rsa.mobile.android.authenticationsdk.analytics.Analytics;
import com.rsa.mobile.android.authenticationsdk.analytics.PageRequest;

/**
 * This Authentication-Failed Fragment shows the authentication failed screen
 *
 */
public class AuthenticationFailedFragment extends Fragment {

    private Analytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_authentication_failed, container, false);
    }

    @Override
    public void onViewCreated(final View viewParam, Bundle savedInstanceState) {
        super.onViewCreated(viewParam, savedInstanceState);
        analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.AUTHENTICATION_FAIL));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    private void onAttachToContext(Context context) {
        analytics = Analytics.getInstance(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
