/*
 * Shows the enrollment success message and an optional Next button. The owner must call setTexts
 * and setEnrollmentActivity before the view is created, because onCreateView reads those fields
 * and they are not kept in arguments. Analytics is fetched in onAttach, and a page view is logged
 * each time the view is built. Tapping Next logs a NEXT button event and then calls exitAct on the
 * stored EnrollmentActivity.
 */
package com.rsa.mobile.android.authenticationsdk.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rsa.mobile.android.authenticationsdk.analytics.Analytics;
import com.rsa.mobile.android.authenticationsdk.analytics.EventRequest;
import com.rsa.mobile.android.authenticationsdk.analytics.PageRequest;

/**
 * A simple {@link Fragment} subclass.
 */
public class SuccessEnrollmentFragment extends Fragment {

    private TextView message;
    private String messageText;
    private Button nextButton;
    private String buttonText;
    /**
     * Set through setEnrollmentActivity. It must be non-null before Next is tapped.
     */
    private EnrollmentActivity enrollmentActivity;
    private Analytics analytics;

    public SuccessEnrollmentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_success_enrollment, container, false);
        message = view.findViewById(R.id.tv_fp_success_message);
        nextButton = view.findViewById(R.id.bt_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.add(new EventRequest(
                        getActivity(),
                        EventRequest.Category.BUTTON_CLICK,
                        EventRequest.Action.NEXT,
                        PageRequest.ScreenNames.ENROLLMENT_SUCCESS.name()
                ));
                // The analytics event is added first, then the enrollment activity is asked to
                // exit.
                enrollmentActivity.exitAct();
            }
        });
        message.setText(messageText);
        // A null buttonText hides Next with INVISIBLE, which keeps its layout space. Any other
        // value, including an empty string, shows the button with that text.
        if (buttonText == null)
            nextButton.setVisibility(View.INVISIBLE);
        else {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(buttonText);
        }
        // Logged from onCreateView, so every recreation of the view records another
        // ENROLLMENT_SUCCESS page view.
        analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.ENROLLMENT_SUCCESS));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    private void onAttachToContext(Context context) {
        // onAttach runs before onCreateView, so analytics is set before the page view and click
        // handler use it.
        analytics = Analytics.getInstance(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onButtonPressed(Uri uri) {
    }

    public void setEnrollmentActivity(EnrollmentActivity enrollmentActivity) {
        this.enrollmentActivity = enrollmentActivity;
    }

    /**
     * The button text comes first and the message second, the reverse of how the fields are used
     * in onCreateView.
     */
    public void setTexts(String buttonText, String message) {
        this.buttonText = buttonText;
        this.messageText = message;
    }

}
