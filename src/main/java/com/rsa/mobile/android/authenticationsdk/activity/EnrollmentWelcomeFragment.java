/*
 * Shows the first screen of the enrollment wizard: it inflates its layout, puts welcomeText into a
 * text view and reports page views and Next clicks to Analytics. EnrollmentActivity creates it and
 * hands itself over through setEnrollmentActivity. A text set with setWelcomeText takes effect
 * only if it is set before onCreateView runs.
 */
package com.rsa.mobile.android.authenticationsdk.activity;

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
 * Welcome screen of the enrollment wizard.
 */
public class EnrollmentWelcomeFragment extends Fragment {

    /**
     * Assigned by EnrollmentActivity through setEnrollmentActivity.
     */
    EnrollmentActivity              enrollmentActivity              ;
    private Analytics analytics;

    TextView                         welcomeTextView                                     ;

    /**
     * This default is displayed as written unless setWelcomeText replaces it; no substitution is
     * applied to it.
     */
    String welcomeText = "The enrollment wizard will guide you through enrolling your biometric profile for authentication purposes.\n\nWe encourage you to enroll your XXXXX.\n\nThe wizard will take less then 5 minutes to complete.";

    public EnrollmentWelcomeFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // analytics is obtained in onCreate, which runs before onCreateView and onViewCreated, so
        // both of those can use it.
        analytics = Analytics.getInstance(getActivity());
    }

    public void next(){
        // Records the Next click tagged with the WELCOME screen name.
        analytics.add(new EventRequest(getActivity(), EventRequest.Category.BUTTON_CLICK,
                EventRequest.Action.NEXT, PageRequest.ScreenNames.WELCOME.toString()));
    }

    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        View theInflatedView = inflater.inflate( R.layout.fragment_enrollment_wellcome , container, false );


        welcomeTextView = (TextView) theInflatedView.findViewById(R.id.welcomeTextView);
        // The text is copied into the view only here, so a later setWelcomeText call does not
        // change a view that already exists.
        welcomeTextView.setText(welcomeText);

       Button openWelcomeFragment = (Button) theInflatedView.findViewById(R.id.enroll_next_button );
        openWelcomeFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        return theInflatedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A page view is logged every time the view is created, including after the fragment is
        // recreated.
        analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.WELCOME));

    }

    public void onButtonPressed(Uri uri) {
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setWelcomeText (String welcomeMessageTxt) {
        // Only the field changes; the new text shows the next time onCreateView runs.
        welcomeText = welcomeMessageTxt;

    }
    public void setEnrollmentActivity(EnrollmentActivity enrollment) {
        this.enrollmentActivity = enrollment;
    }
}
