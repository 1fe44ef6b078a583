/*
 * Creates an enrollment data source by building a class name from a suffix string or from a type,
 * then instantiating it by reflection and calling init(context). On any failure it logs the error
 * and returns null. Every call returns a new instance.
 */
package com.rsa.mobile.android.authenticationsdk.db;

import android.content.Context;

import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationDataSourceType;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

public class BioAuthenticationEnrollmentDataSourceFactory {
    public static final String TAG = "BioAuthEnrollDSF";

    public static BioAuthenticationEnrollmentDataSourceInterface getBioAuthenticationEnrollmentDataSource(String type, Context context) {
        BioAuthenticationEnrollmentDataSourceInterface result = null;
        try {
            // The class name is a fixed prefix plus type. For example, "SP" resolves to
            // BioAuthenticationEnrollmentDataSourceSP, which needs a public no-argument
            // constructor.
            result = (BioAuthenticationEnrollmentDataSourceInterface) Class.forName("com.rsa.mobile.android.authenticationsdk.db.BioAuthenticationEnrollmentDataSource" + type).newInstance();
            result.init(context);
        } catch (Exception e) {
            // A missing class, a failed cast or an exception from init all end here, so callers
            // must handle a null result.
            RsaLog.e(TAG, e.getMessage());
            return null;
        }
        return result;
    }

    public static BioAuthenticationEnrollmentDataSourceInterface getBioAuthenticationEnrollmentDataSource(BioAuthenticationDataSourceType type, Context context) {
        BioAuthenticationEnrollmentDataSourceInterface result = null;
        try {
            // Uses the name returned by type.getClazz() as a class inside the db package.
            result = (BioAuthenticationEnrollmentDataSourceInterface) Class.forName("com.rsa.mobile.android.authenticationsdk.db." + type.getClazz()).newInstance();
            result.init(context);
        } catch (Exception e) {
            RsaLog.e(TAG, e.getMessage());
            return null;
        }
        return result;
    }


}
