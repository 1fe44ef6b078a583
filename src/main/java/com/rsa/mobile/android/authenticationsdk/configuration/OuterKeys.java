/*
 * Lists the configuration keys a client may set, each pointing to its internal Keys constant and
 * flagged as mandatory or optional; only USER and ENCRYPTION_TOKEN are mandatory, which
 * OuterConfiguration.check enforces.
 */
package com.rsa.mobile.android.authenticationsdk.configuration;

/**
 * Keys - all keys which define data that can be given by the client
 *
 * attribute list:
 *		key - referenced key
 *		must - defines whether the key has to be defined
 */

public enum OuterKeys {
	ERROR(Keys.ERROR),

	USER(Keys.USER, true),
	TENANT_ID(Keys.TENANT_ID),
	TENANT_DEPENDENT(Keys.IS_TENANT_DEPENDENT),
	MULTI_ORG_SUPPORTED(Keys.MULTI_ORG_SUPPORTED),
	ACCESS_KEY(Keys.ACCESS_KEY),
	AUTHENTICATION_TIMEOUT(Keys.AUTHENTICATION_TIMEOUT),
	FAIL_LOCKOUT_DURATION(Keys.FAIL_LOCKOUT_DURATION),
	ENROLLMENT_METHODS(Keys.ENROLLMENT_METHODS),
	ENCRYPTION_TOKEN(Keys.ENCRYPTION_TOKEN, true),
	BACKGROUND_IMAGE(Keys.BACKGROUND_IMAGE),
	FINGERPRINT_SCREEN_AS_DIALOG(Keys.FINGERPRINT_SCREEN_AS_DIALOG),
	FINGER_AUTHENTICATION_MODE(Keys.FINGER_AUTHENTICATION_MODE),
	ANALYTICS_ENABLED(Keys.ANALYTICS_ENABLED),
	OFFLINE_TRANSACTION_SIGNING_FIELDS(Keys.OFFLINE_TRANSACTION_SIGNING_FIELDS),
	BIO_AUTHENTICATION_MODE(Keys.BIO_AUTHENTICATION_MODE),
	OFFLINE_SIGNATURE_LENGTH(Keys.OFFLINE_SIGNATURE_LENGTH),
	OFFLINE_MODE_ENABLED(Keys.OFFLINE_MODE_ENABLED),
	SHARED_PREFERENCES_NAME(Keys.SHARED_PREFERENCES_NAME),
	KEYSTORE_NAME(Keys.KEYSYORE_NAME),
	AZURE_PUSH(Keys.AZURE_PUSH),
	DATE_FORMAT(Keys.DATE_FORMAT);


	private static OuterKeys[] values = values();
	private Keys key;
	/**
	 * Defaults to false, so only the two-argument constructor marks a key as mandatory.
	 */
	private boolean must = false;

	OuterKeys(Keys key) {
		this.key = key;
	}

	OuterKeys(Keys key, boolean must) {
		this.key = key;
		this.must = must;
	}

	public Keys getKey() {
		return key;
	}

	public boolean isMust() {
		return must;
	}

	/**
	 * Compares against the linked Keys name, not this enum's own name: "IS_TENANT_DEPENDENT"
	 * returns TENANT_DEPENDENT while "TENANT_DEPENDENT" returns ERROR.
	 */
	public static OuterKeys getByName(String name) {
		for(OuterKeys key : values)
			if(key.getKey().getName().equals(name))
				return key;
		return ERROR;
	}
}
