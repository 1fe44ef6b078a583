/*
 * Shows the fingerprint enrollment screen, logs page and button analytics, and turns
 * authentication results into enrollment results. onAttach fetches the Analytics instance, which
 * onCreateView and the other handlers then use. A FAIL result shows an error message and image and
 * reports FAIL through FingerprintAuthentication.myInst. A SUCCESS result reports SUCCESS, and any
 * other result does nothing.
 */
package com.rsa.mobile.android.authenticationsdk.methods.fingerprint;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rsa.mobile.android.authenticationsdk.activity.R;
import com.rsa.mobile.android.authenticationsdk.analytics.Analytics;
import com.rsa.mobile.android.authenticationsdk.analytics.EventRequest;
import com.rsa.mobile.android.authenticationsdk.analytics.PageRequest;
import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;
import com.rsa.mobile.android.authenticationsdk.interfaces.EnrollmentReturnType;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

/**
 * @class FingerprintEnrollmentFragment
 * @description A simple {@link Fragment} subclass.
 */

public class FingerprintEnrollmentFragment
		extends Fragment
		implements FingerprintResultListenerInterface
{

	public static final String TAG =
			"com.rsa.mobile.android.authenticationsdk.methods.fingerprint.FingerprintEnrollmentFragment";
	private Analytics analytics;

	TextView instructionMessage;
	TextView enrollMessageTXT;
	ImageView enrollMessageImg;
	FingerPrintResultListener listener = new FingerPrintResultListener(this, 2);


	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_fingerprint_enrollment, container, false);
		Button b = (Button) v.findViewById(R.id.bt_enroll);
		enrollMessageImg = (ImageView) v.findViewById(R.id.enrollMessageImg);
		enrollMessageTXT = (TextView) v.findViewById(R.id.enrollMessageTxt);
		instructionMessage = (TextView) v.findViewById(R.id.tv_fp_enroll_instructions);

		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonClick();
			}
		});
		// The message image and text stay hidden until authenticateResult receives FAIL.
		enrollMessageImg.setVisibility(View.INVISIBLE);
		enrollMessageTXT.setVisibility(View.INVISIBLE);
		// Logged each time the view is created, which relies on onAttach having set analytics
		// already.
		analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.ENROLLMENT_FINGERPRINT));
		return v;
	}


	public void buttonClick()
	{
		// The button only records a VERIFY click event and starts no enrollment itself.
		analytics.add(new EventRequest(getActivity(), EventRequest.Category.BUTTON_CLICK, EventRequest.Action.VERIFY));
	}



	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		onAttachToContext(context);
	}


	private void onAttachToContext(Context context)
	{
		RsaLog.d(TAG, "onAttach");
		// Uses the application context, whereas the authenticate fragment passes the context it is
		// attached to.
		analytics = Analytics.getInstance(context.getApplicationContext());
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onDetach()
	{
		super.onDetach();
	}


	@Override
	public void authenticateResult(AuthenticateReturnType result)
	{
		// These views are set in onCreateView, so this branch needs the view to exist.
		if (AuthenticateReturnType.FAIL == result)
		{

			enrollMessageImg.setVisibility(View.VISIBLE);
			enrollMessageTXT.setVisibility(View.VISIBLE);
			enrollMessageTXT.setText(R.string.rsa_bio_auth_fingerprint_general_error);
			analytics.add(new EventRequest(getActivity(), EventRequest.Category.ENROLL, EventRequest.Action.FINGERPRINT_FAIL));
			// Relies on a FingerprintAuthentication having been constructed so that myInst is set,
			// and on its callback having been set.
			FingerprintAuthentication.myInst.setEnrollResult(EnrollmentReturnType.FAIL);
		}

		if (AuthenticateReturnType.SUCCESS == result)
			FingerprintAuthentication.myInst.setEnrollResult(EnrollmentReturnType.SUCCESS);
	}

}
