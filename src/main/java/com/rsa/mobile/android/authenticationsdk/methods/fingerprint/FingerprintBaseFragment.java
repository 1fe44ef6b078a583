/*
 * Base for the fingerprint fragments: it holds the callback for biometric results and, below
 * Android M, creates the Samsung Pass objects in onCreate for subclasses to use.
 */
package com.rsa.mobile.android.authenticationsdk.methods.fingerprint;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationCallback;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

/**
 * @class FingerprintBaseFragment
 * @description Base class that sets the callback
 */

public class FingerprintBaseFragment
	extends Fragment
{

	protected BioAuthenticationCallback mBioAuthenticationCallback;
	protected Spass mSpass;
	protected SpassFingerprint mSpassFingerprint;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Subclasses must call super.onCreate before they touch mSpass or mSpassFingerprint, and
		// both stay null from M on.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			mSpass = new Spass();
			mSpassFingerprint = new SpassFingerprint(getActivity());
		}
	}

	// Sets the callback used to report biometric results
	public void setmBioAuthenticationCallback(BioAuthenticationCallback iBioAuthenticationCallback)
	{
		mBioAuthenticationCallback = iBioAuthenticationCallback;
	}
}
