/*
 * Resolves configuration values and substitutes built-in defaults for a fixed set of keys when a
 * value is unset.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn;

import android.util.Log;

import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterKeys;

public class Utility {

	private static final String TAG = Utility.class.getName();

	/**
	 * A null or empty configured value is replaced by the key's default; for example, an unset
	 * OFFLINE_SIGNATURE_LENGTH gives "8". Keys without a default give null, and a non-empty value
	 * is returned unchanged. The configuration must be non-null, since getString is called on it
	 * before any check.
	 */
	public static String getConfigValue(OuterConfiguration configuration, OuterKeys key) {

		String result = null;

		if (configuration.getString(key) == null || configuration.getString(key).equals("")) {

			Log.d(TAG, key.toString() + " has null or empty value, so taking the default");

			// This separate if sets the signing-fields default. None of the following else-if
			// tests match that key, so the value survives to the return.
			if (key.equals(OuterKeys.OFFLINE_TRANSACTION_SIGNING_FIELDS)) {
				result = "AMOUNT,PAYEE_ACCOUNT_NUMBER";
			}

			if (key.equals(OuterKeys.BIO_AUTHENTICATION_MODE)) {
				result = "false";
			} else if (key.equals(OuterKeys.OFFLINE_SIGNATURE_LENGTH)) {
				result = "8";
			} else if (key.equals(OuterKeys.OFFLINE_MODE_ENABLED)) {
				result = "false";
			} else if (key.equals(OuterKeys.SHARED_PREFERENCES_NAME)) {
				result = "trsdk_shared_preferences";
			} else if (key.equals(OuterKeys.KEYSTORE_NAME)) {
				result = "trsdk_keystore";
			} else if (key.equals(OuterKeys.AZURE_PUSH)) {
				result = "true";
			} else if (key.equals(OuterKeys.DATE_FORMAT)) {
				result = "dd-MM-yyyy";
			}


		} else {
			result = configuration.getString(key);

		}
		return result;
	}
}
