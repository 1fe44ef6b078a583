package com.rsa.mobile.android.authenticationsdk.methods.fingerprint;

import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;

/**
 * @class FingerprintResultListenerInterface
 * @description Interface implemented by the FingerprintEnrollmentFragment and FingerprintAuthenticateFragment
 */

public interface FingerprintResultListenerInterface
{

	/**
	 * Implemented by both fingerprint fragments. Each one decides which result values it acts on.
	 */
	public void authenticateResult(AuthenticateReturnType result);
}
