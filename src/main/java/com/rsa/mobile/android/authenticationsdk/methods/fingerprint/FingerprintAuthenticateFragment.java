/*
 * Runs fingerprint authentication as soon as the fragment is created and shows a failure on its
 * own screen. Below Android M it initializes the Samsung Pass objects made in the base class. It
 * uses the Samsung identify dialog when that SDK reports the feature, and otherwise shows an
 * AuthenticateFingerprintDialog; from M on it always shows that dialog. Both paths hand the
 * callback from the base class onward. authenticateResult logs analytics, shows the error state
 * for FAIL, and forwards every other result to the FingerprintAuthentication held in its static
 * myInst field.
 */
package com.rsa.mobile.android.authenticationsdk.methods.fingerprint;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rsa.mobile.android.authenticationsdk.activity.R;
import com.rsa.mobile.android.authenticationsdk.analytics.Analytics;
import com.rsa.mobile.android.authenticationsdk.analytics.EventRequest;
import com.rsa.mobile.android.authenticationsdk.analytics.PageRequest;
import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.SpassFingerprint;

/**
 * @class FingerprintAuthenticateFragment
 * @description FingerprintAuthenticateFragment for the application
 */

public class FingerprintAuthenticateFragment
		extends FingerprintBaseFragment
		implements FingerprintResultListenerInterface
{

	// Private Members
	private Analytics analytics;
	private static final String TAG = "FingerprintAuthenticateFragment";
	/**
	 * These three views are set in onCreateView, and the FAIL branch of authenticateResult writes
	 * to them, so that path needs the view to exist.
	 */
	private TextView authMessage;
	private Button authButton;
	private ImageView ivErrorImage;


	public FingerprintAuthenticateFragment()
	{
		// Required empty public constructor
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// super.onCreate must run first, because below M the base class builds mSpass and
		// mSpassFingerprint there and authenticateWithFingerprint uses them straight away.
		super.onCreate(savedInstanceState);

		// Starts authentication once per creation; the retry button calls the same method again
		// later.
		authenticateWithFingerprint();
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_fingerprint_authenticate, container, false);
		authMessage = view.findViewById(R.id.tv_fp_auth_sentence);
		authButton = (Button) view.findViewById(R.id.bt_auth);
		authButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				buttonClick();
			}
		});
		// The error image starts hidden and the message empty; only the FAIL case in
		// authenticateResult fills them.
		ivErrorImage = (ImageView) view.findViewById(R.id.iv_error_image);
		ivErrorImage.setVisibility(View.INVISIBLE);
		authMessage.setText("");

		return view;
	}


	public void authenticateWithFingerprint()
	{

		// FingerprintManager only exists from API 23, so below that the Samsung Pass SDK decides
		// between its own dialog and the custom one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			try
			{
				// Runs on every call, including retries from the button; an
				// SsdkUnsupportedException here skips both dialogs and is only logged.
				mSpass.initialize(getActivity());

				boolean isFingerPrintEnabled = mSpass.isFeatureEnabled(4);
				if (isFingerPrintEnabled)
				{
					RsaLog.i(TAG, "Authenticating using native dialog");
					mSpassFingerprint.startIdentifyWithDialog(getActivity(),
							new AuthenticateFingerprintListener(), false);
				}
				else
				{
					RsaLog.i(TAG, "Authenticating using custom dialog");
					FingerprintDialog dialog = new AuthenticateFingerprintDialog();
					dialog.setBioAuthenticationCallback(mBioAuthenticationCallback);
					dialog.show(getFragmentManager(), FingerprintDialog.class.getSimpleName());
				}
			} catch (SsdkUnsupportedException e)
			{
				// Nothing is shown to the user on this path, and the screen keeps its empty
				// message.
				RsaLog.e(TAG, "Device does not support fingerprint", e);
			}
		}
		else
		{
			RsaLog.d(TAG, "API level greater than 23, the phone supports native fingerprint API's");
			FingerprintDialog dialog = new AuthenticateFingerprintDialog();
			dialog.setBioAuthenticationCallback(mBioAuthenticationCallback);
			dialog.show(getFragmentManager(), FingerprintDialog.class.getSimpleName());
		}
	}


	public void buttonClick()
	{
		// Retry authentication
		authenticateWithFingerprint();
	}


	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		onAttachToContext(context);
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}


	private void onAttachToContext(Context context)
	{

		// Analytics is fetched here because onAttach comes before onViewCreated and
		// authenticateResult, which both use it.
		analytics = Analytics.getInstance(context);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.AUTHENTICATION_FINGERPRINT));
	}


	@Override
	public void onDetach()
	{
		super.onDetach();

	}


	@Override
	public void authenticateResult(AuthenticateReturnType result)
	{
		RsaLog.d(TAG, "authenticateResult.......");

		// Each named result logs one analytics event. SUCCESS, CANCEL and any other value, such as
		// TIMEOUT, then go on to the FingerprintAuthentication instance, while FAIL stays on this
		// screen.
		switch (result)
		{
			case SUCCESS:
				analytics.add(new EventRequest(getActivity(), EventRequest.Category.AUTHENTICATE, EventRequest.Action.FINGERPRINT_SUCCESS));
				break;
			case CANCEL:
				analytics.add(new EventRequest(getActivity(), EventRequest.Category.AUTHENTICATE, EventRequest.Action.FINGERPRINT_CANCEL));
				break;
			case FAIL:
				analytics.add(new EventRequest(getActivity(), EventRequest.Category.AUTHENTICATE, EventRequest.Action.FINGERPRINT_FAIL));
				ivErrorImage.setVisibility(View.VISIBLE);
				authMessage.setText(R.string.rsa_bio_auth_fingerprint_fail);
				authButton.setEnabled(false);
				// The return skips the forwarding below, so a FAIL is never passed to
				// setAuthResult from here, and the disabled button stops further retries.
				return;
			default:
				break;
		}

		// myInst is the last FingerprintAuthentication constructed; when none exists, the result
		// is only recorded in analytics.
		if (FingerprintAuthentication.myInst != null)
		{
			FingerprintAuthentication.myInst.setAuthResult(result);
		}
	}


	public void onButtonPressed(Uri uri)
	{
	}

	/**
	 * Receives the outcome of the Samsung identify dialog and turns each status code into a
	 * FINGERPRINT result for mBioAuthenticationCallback.
	 */
	private class AuthenticateFingerprintListener implements SpassFingerprint.IdentifyListener
	{
		@Override
		public void onFinished(int eventStatus)
		{
			RsaLog.d(TAG, "identify finished : reason = "
					+ SamsungFingerprintHelper.getEventStatusName(eventStatus));

			// Codes match the names in SamsungFingerprintHelper; 13, 100 and any code without a
			// case, such as 12, report nothing to the callback.
			switch (eventStatus)
			{
				// authentication success
				case 0:
					// This needs setmBioAuthenticationCallback to have been called before the
					// dialog finishes.
					mBioAuthenticationCallback.authenticateResult(AuthenticateReturnType.SUCCESS, BioAuthenticationType.FINGERPRINT);
					break;
				// sensor error / authentication failed
				case 7:
				// 16 has no name in SamsungFingerprintHelper, so the log line above shows it as
				// STATUS_AUTHENTIFICATION_FAILED.
				case 16:
					mBioAuthenticationCallback.authenticateResult(AuthenticateReturnType.FAIL, BioAuthenticationType.FINGERPRINT);
					break;
				// user cancelled
				case 8:
					mBioAuthenticationCallback.authenticateResult(AuthenticateReturnType.CANCEL, BioAuthenticationType.FINGERPRINT);
					break;
				// cancelled by touch outside
				case 13:
					RsaLog.w(TAG, "Unexpected result STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE");
					break;
				// timeout
				case 4:
					mBioAuthenticationCallback.authenticateResult(AuthenticateReturnType.TIMEOUT, BioAuthenticationType.FINGERPRINT);
					break;
				// password success
				case 100:
					RsaLog.w(TAG, "Unexpected result STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS from fingerprint sensor");
					break;
				default:
					break;
			}
		}

		@Override
		public void onReady() { }

		@Override
		public void onStarted() { }

		@Override
		public void onCompleted()
		{
		}
	}

}
