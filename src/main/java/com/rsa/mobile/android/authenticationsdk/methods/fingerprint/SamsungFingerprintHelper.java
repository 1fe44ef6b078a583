/*
 * Maps Samsung Pass identify status codes to readable names for log output.
 */
package com.rsa.mobile.android.authenticationsdk.methods.fingerprint;

/**
 * @class SamsungFingerprintHelper
 * @description Helper class to add fingerprint related functionality
 */

public class SamsungFingerprintHelper
{

	public static String getEventStatusName(final int eventStatus)
	{
		String status;
		// Only the listed codes get their own name; any other value, such as 16, falls to the
		// default and is returned as STATUS_AUTHENTIFICATION_FAILED.
		switch (eventStatus)
		{
			case 0:
				status = "STATUS_AUTHENTIFICATION_SUCCESS";
				break;

			case 7:
				status = "STATUS_SENSOR_ERROR";
				break;

			case 8:
				status = "STATUS_USER_CANCELLED";
				break;

			case 12:
				status = "STATUS_QUALITY_FAILED";
				break;

			case 13:
				status = "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
				break;

			case 4:
				status = "STATUS_TIMEOUT";
				break;

			case 100:
				status = "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
				break;

			default:
				status = "STATUS_AUTHENTIFICATION_FAILED";
				break;
		}
		return status;
	}
}
