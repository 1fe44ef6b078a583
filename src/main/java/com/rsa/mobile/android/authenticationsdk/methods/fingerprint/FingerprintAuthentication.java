/*
 * Provides the fingerprint method of the SDK. It checks whether the device can use fingerprint
 * authentication, hands out fragments for authenticating and enrolling, and relays their results
 * to a BioAuthenticationCallback. The constructor stores the instance in the static myInst, and
 * the fragments report back through it via setAuthResult and setEnrollResult. init must run before
 * supportedByDevice, since it sets the context, the cached feature flag and, below Android M, the
 * Samsung objects. The authenticate fragment is built once, lazily, with a type that depends on
 * the API level, and setCallback passes the callback on to it.
 */
package com.rsa.mobile.android.authenticationsdk.methods.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.rsa.mobile.android.authenticationsdk.configuration.Configuration;
import com.rsa.mobile.android.authenticationsdk.configuration.Keys;
import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationCallback;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationInterface;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;
import com.rsa.mobile.android.authenticationsdk.interfaces.EnrollmentReturnType;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;
import com.rsa.mobile.android.authenticationsdk.methods.BiometricFragment;
import com.rsa.mobile.android.authenticationsdk.utils.BiometricUtils;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class FingerprintAuthentication
		implements BioAuthenticationInterface
{

	/**
	 * Overwritten by each new instance, so the fragments always reach the latest one.
	 */
	public static FingerprintAuthentication myInst = null;
	/**
	 * Null until setCallback runs; setAuthResult and setEnrollResult call it directly.
	 */
	private BioAuthenticationCallback callback;

	// Private members
	private static String myClass = FingerprintAuthentication.class.getSimpleName();
	private static final BioAuthenticationType myType = BioAuthenticationType.FINGERPRINT;
	/**
	 * Cached result of init; supportedByDevice returns false at once while it is false, including
	 * when init was never called.
	 */
	private boolean isFeatureEnabled = false;
	/**
	 * Created on first use by getInternalAuthenticationFragment and reused after that.
	 */
	private Fragment mAuthenticateFragment;
	/**
	 * Built together with the instance, so getEnrollmentFragment returns the same fragment every
	 * time.
	 */
	private FingerprintEnrollmentFragment enrollmentFragment = new FingerprintEnrollmentFragment();
	private Context context = null;
	private String dialogText = "Put your Finger";
	private String dialogIcon = null;


	private FingerprintManager.CryptoObject cryptoObject;
	private KeyStore keyStore;
	private Cipher cipher;
	private KeyGenerator keyGenerator;
	private static final String KEY_NAME = "rsa_key";

	private Spass mSpass;
	private SpassFingerprint mSpassFingerprint;
	private static final String DB_KEY = "FINGERPRINT_INDEX";


	public FingerprintAuthentication()
	{
		myInst = this;
	}


	@Override
	public String getIcon()
	{
		return null;
	}


	@Override
	public String getName()
	{
		return "Fingerprint";
	}


	@Override
	public Fragment getAuthenticateFragment()
	{

		return getInternalAuthenticationFragment();
	}


	@Override
	public Fragment getEnrollmentFragment()
	{
		return enrollmentFragment;
	}

	@Override
	public void reset()
	{
	}


	@Override
	public synchronized void unenrollment()
	{
	}


	public void setCallback(BioAuthenticationCallback callback)
	{
		this.callback = callback;

		// Each getInternalAuthenticationFragment call returns the same cached fragment and creates
		// it if needed, so the callback lands on the fragment that getAuthenticateFragment hands
		// out.
		if (getInternalAuthenticationFragment() instanceof BiometricFragment)
			((BiometricFragment) getInternalAuthenticationFragment())
					.setmBioAuthenticationCallback(callback);
		else if (getInternalAuthenticationFragment() instanceof FingerprintAuthenticateFragment)
			((FingerprintAuthenticateFragment) getInternalAuthenticationFragment())
					.setmBioAuthenticationCallback(callback);
	}


	@Override
	public String getNameInSentence()
	{
		// Gives "fingerprint".
		return getName().toLowerCase();
	}


	@Override
	public boolean init(Context context)
	{

		this.context = context;
		mAuthenticateFragment = getInternalAuthenticationFragment();

		// From API 28, BiometricUtils decides; when a check fails, the flag is set false and
		// control reaches the final return false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			if ((BiometricUtils.isPermissionGrantedOnPieAbove(context))
					&& (BiometricUtils.canDeviceAuthenticateOnPieAbove(context)))
			{
				isFeatureEnabled = true;
				return isFeatureEnabled;
			}
			else
			{
				isFeatureEnabled = false;
			}
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// From API 23 to 27, the lock screen must be secure, USE_FINGERPRINT must be granted
			// and at least one fingerprint must be enrolled.
			KeyguardManager keyGuardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			FingerprintManager fingerManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

			if (!keyGuardManager.isKeyguardSecure())
			{
				isFeatureEnabled = false;
				return isFeatureEnabled;
			}

			if ((ActivityCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED
					|| (!fingerManager.hasEnrolledFingerprints())))
			{
				isFeatureEnabled = false;
				return isFeatureEnabled;
			}
			else
			{
				isFeatureEnabled = true;
				return isFeatureEnabled;
			}
		}
		else
		{
			// Pre-Android M Devices
			// Check whether device supports samsung native fingerprint library. (com.samsung.android.sdk.pass)
			mSpass = new Spass();
			// Only this branch creates mSpassFingerprint, which supportedByDevice uses below M.
			mSpassFingerprint = new SpassFingerprint(context);
			// Both values are replaced from Configuration, so the field defaults no longer apply
			// on this path.
			dialogIcon = Configuration.getString(Keys.FINGERPRINT_DIALOG_ICON);
			dialogText = Configuration.getString(Keys.FINGERPRINT_DIALOG_TEXT);

			try
			{
				mSpass.initialize(context);
				// This value is overwritten with true below whenever initialize and this call
				// throw nothing.
				isFeatureEnabled = mSpass.isFeatureEnabled(0);
			}
			catch (SsdkUnsupportedException e)
			{
				RsaLog.d(myClass, "Exception: " + e);
				isFeatureEnabled = false;
				return isFeatureEnabled;
			}
			catch (UnsupportedOperationException e)
			{
				// Fingerprint Service is not supported in the device
				RsaLog.d(myClass, "Fingerprint Service is not supported in the device");
				isFeatureEnabled = false;
				return isFeatureEnabled;
			}

			// If we are able to access mSpass functions then fingerprint sensor is supported on the device
			isFeatureEnabled = true;
			return isFeatureEnabled;
		}

		return false;
	}


	@Override
	public boolean supportedByDevice()
	{
		// A false result from init, or an init that never ran, ends here without querying the
		// device again.
		if (!isFeatureEnabled)
		{
			return false;
		}

		// Repeats the checks from init, since permission and enrolled fingerprints can change
		// after init ran.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			if ((BiometricUtils.isPermissionGrantedOnPieAbove(context))
					&& (BiometricUtils.canDeviceAuthenticateOnPieAbove(context)))
				return true;
			return false;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Enrollment is checked only when the permission is granted; otherwise control falls
			// through to the final return true.
			if (ActivityCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT")
					== PackageManager.PERMISSION_GRANTED)
			{
				FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
				if (!fingerprintManager.hasEnrolledFingerprints())
				{
					return false;
				}
			}
		}

		else
		{
			// Pre-Android M Devices
			return mSpassFingerprint.hasRegisteredFinger();
		}

		return true;
	}


	/**
	 * Gives a BiometricFragment on API 28 and up and a FingerprintAuthenticateFragment below that;
	 * the choice is made once and kept.
	 */
	private Fragment getInternalAuthenticationFragment()
	{
		if (mAuthenticateFragment == null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				mAuthenticateFragment = new BiometricFragment();
			}
			else
			{
				mAuthenticateFragment = new FingerprintAuthenticateFragment();
			}

		}

		return mAuthenticateFragment;
	}


	@Override
	public BioAuthenticationType whatIsMyType()
	{
		return myType;
	}


	public void setAuthResult(AuthenticateReturnType result)
	{
		// Needs setCallback to have run first; the result is tagged with the FINGERPRINT type.
		callback.authenticateResult(result, myType);
	}

	public void setEnrollResult(final EnrollmentReturnType enrollResult)
	{
		callback.enrollmentResult(enrollResult, myType);
	}
}
