/*
 * Builds a biometric authentication method by reflection. A class name, given directly or taken
 * from a BioAuthenticationType, is resolved inside the methods package, created through its
 * no-argument constructor and initialised with the caller's Context. The instance is returned only
 * when init reports true. An init that returns false, or any exception along the way, yields null.
 */
package com.rsa.mobile.android.authenticationsdk.methods;

import android.content.Context;

import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationInterface;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

public class BioAuthenticationMethodFactory {
    public static final String TAG = BioAuthenticationMethodFactory.class.getSimpleName();

    public static BioAuthenticationInterface getMethod(String type, Context context) {
        try {
            // The name is appended to the package prefix, so type must be a simple class name,
            // like the one BioAuthenticationType.getClazz supplies.
            Class clazz = Class.forName("com.rsa.mobile.android.authenticationsdk.methods." + type);
            BioAuthenticationInterface bioAuthenticationMethod = (BioAuthenticationInterface) clazz.newInstance();
            // A method whose init returns false is dropped here and null is returned, just as when
            // an exception is thrown.
            boolean isInit = bioAuthenticationMethod.init(context);
            if (isInit) {
                return bioAuthenticationMethod;
            }
        } catch (Exception e) {
            // getMessage may be null, and an empty string is logged instead so RsaLog gets a
            // non-null message.
            String errorMsg = e.getMessage();
            if (null == errorMsg) {
                errorMsg = "";
            }
            RsaLog.e(TAG, errorMsg, e);
        }

        return null;
    }

    public static BioAuthenticationInterface getMethod(final BioAuthenticationType bioAuthenticationType, Context context) {
        try {
            Class clazz = Class.forName("com.rsa.mobile.android.authenticationsdk.methods." + bioAuthenticationType.getClazz());
            BioAuthenticationInterface bioAuthenticationMethod = (BioAuthenticationInterface) clazz.newInstance();
            boolean isInit = bioAuthenticationMethod.init(context);
            if (isInit) {
                return bioAuthenticationMethod;
            }
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            if (null == errorMsg) {
                errorMsg = "";
            }
            RsaLog.e(TAG, errorMsg, e);
        }

        return null;
    }
}
