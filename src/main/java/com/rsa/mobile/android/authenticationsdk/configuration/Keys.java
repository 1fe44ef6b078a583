/*
 * Enumerates every internal configuration key, each with a string name and a numeric code, and
 * resolves either one back to its constant. Lookups scan a cached values array and fall back to
 * ERROR instead of returning null.
 */
package com.rsa.mobile.android.authenticationsdk.configuration;

/**
 * Keys - all keys which work as keys in the configuration
 *
 * attribute list:
 *		name - name of the key
 *		code - numerical key of the key
 */

public enum Keys {
	ERROR("ERROR", 0),

	FINGERPRINT_DIALOG_TEXT("FINGERPRINT_DIALOG_TEXT", 100),
	FINGERPRINT_DIALOG_ICON("FINGERPRINT_DIALOG_ICON", 101),
	ENROLLMENT_DATA_SOURCE("ENROLLMENT_DATA_SOURCE", 109),
	ENROLLMENT_METHODS("ENROLLMENT_METHODS", 110),
	USER("USER", 111),
	AUTHENTICATION_TIMEOUT("AUTHENTICATION_TIMEOUT", 113),
	FAIL_LOCKOUT_DURATION("FAIL_LOCKOUT_DURATION", 115),
	DEBUG("DEBUG", 116),
	FINGER_AUTHENTICATION_MODE("FINGER_AUTHENTICATION_MODE", 120),
	BACKGROUND_IMAGE("BACKGROUND_IMAGE", 131),
	FINGERPRINT_SCREEN_AS_DIALOG("FINGERPRINT_SCREEN_AS_DIALOG", 133),
	ENCRYPTION_TOKEN("ENCRYPTION_TOKEN", 200),
	ANALYTICS_ENABLED("ANALYTICS_ENABLED", 132),
	OUTER_CONFIGURATION("OUTER_CONFIGURATION", 1000),
	OFFLINE_TRANSACTION_SIGNING_FIELDS("OFFLINE_TRANSACTION_SIGNING_FIELDS", 2001),
	BIO_AUTHENTICATION_MODE("BIO_AUTHENTICATION_MODE", 2002),
	OFFLINE_SIGNATURE_LENGTH("OFFLINE_SIGNATURE_LENGTH", 2003),
	OFFLINE_MODE_ENABLED("OFFLINE_MODE_ENABLED", 2004),
	SHARED_PREFERENCES_NAME("SHARED_PREFERENCES_NAME",2005),
	KEYSYORE_NAME("KEYSTORE_NAME",2006),
	AZURE_PUSH("AZURE_PUSH",2007),
	DATE_FORMAT("DATE_FORMAT", 2008),
	TENANT_ID("TENANT_ID", 3001),
	IS_TENANT_DEPENDENT("IS_TENANT_DEPENDENT", 3002),
	ACCESS_KEY("ACCESS_KEY", 3003),
	MULTI_ORG_SUPPORTED("MULTI_ORG_SUPPORTED", 3004);


	/**
	 * Cached once because values() returns a new array copy on every call.
	 */
	private static Keys[] values = values();
	private String name;
	private int code;

	Keys(String name, int code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return this.name;
	}

	public int getCode() {
		return this.code;
	}

	/**
	 * Matches the name field, not the constant's identifier: getByName("KEYSTORE_NAME") returns
	 * KEYSYORE_NAME, and an unmatched or null name gives ERROR.
	 */
	public static Keys getByName(String name) {
		for(Keys key : values)
			if(key.getName().equals(name))
				return key;
		return ERROR;
	}

	/**
	 * Codes are not in declaration order (132 follows 200), which does not matter because the scan
	 * checks every constant; an unknown code such as 999 gives ERROR.
	 */
	public static Keys getByCode(int code) {
		for(Keys key : values)
			if(key.getCode() == code)
				return key;
		return ERROR;
	}
}
