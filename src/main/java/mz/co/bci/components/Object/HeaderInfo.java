/*
 * Pairs tag constants with static getters for the device brand and model, API level, a fixed
 * middleware version, app version, language and RSA SDK value. Most getters read live from the
 * platform or from other stores on each call, while the app version is only what setAppVersion
 * last stored.
 */
package mz.co.bci.components.Object;

import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;

public class HeaderInfo
{
	public final static String PHONE_MODEL_TAG = "ITSAPP_DEV";
	public final static String API_LEVEL_TAG = "ITSAPP_SO";
    public final static String MDW_VERSION_TAG = "ITSAPP_MDWVER";
    public final static String APP_VERSION_TAG = "ITSAPP_VER";
    public final static String RSA_SDK_TAG = "ITSAPP_RSASDK";
   	public final static String LANGUAGE_TAG = "ITSAPP_LANG";
	
	/**
	 * Static and shared process-wide; null until setAppVersion is called.
	 */
	private static String appVersion; 
	
	public HeaderInfo(){}
	
	public static String getMdwVersion()
	{
		// A double converted to text, so this always yields "1.0".
		return String.valueOf(1.0);
	}
	
	public static String getPhoneModel()
	{
		// Brand and model are joined by a single space.
		return android.os.Build.BRAND + " " + android.os.Build.MODEL;
	}
	
	public static String getApiLevel()
	{
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}
	
	public static String getAppVersion()
	{
		return appVersion;
	}
	
	public static void setAppVersion(String appVersion)
	{
		HeaderInfo.appVersion = appVersion;
	}
	
	public static String getLanguage()
	{
		return ServiceInfoData.getLanguage();
	}
	
	public static String getRsaSdk()
	{
		String rsaSdk;
		
		// Falls back to null when no PersistentData singleton exists, so callers must cope with a
		// null result.
		if(PersistentData.getSingleton() != null)
			rsaSdk = PersistentData.getSingleton().getRsaSdk();
		else
		{
			rsaSdk = null;
		}   
		return rsaSdk;
	}
}
