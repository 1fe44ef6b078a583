package com.rsa.mobile.android.authenticationsdk.trxsgn.formfields;

/**
 * 
 * 		Different type of Form Fields allowed
 *
 */
public enum FormFieldType {
	/**
	 * TYPE_ENUM fields take their choices from FormField.enumValues.
	 */
	TYPE_STRING, TYPE_ENUM, TYPE_DATE, TYPE_NUMBER
}
