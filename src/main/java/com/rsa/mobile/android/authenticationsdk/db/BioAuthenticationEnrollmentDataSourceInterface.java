/*
 * Contract for per-user storage of biometric enrollments and authentication failure times. The
 * factory calls init right after construction, before any other method.
 */
package com.rsa.mobile.android.authenticationsdk.db;

import android.content.Context;

import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;

import java.util.HashMap;
import java.util.List;

public interface BioAuthenticationEnrollmentDataSourceInterface {

    void init(Context context);

    HashMap<BioAuthenticationType, Long> getAuthenticationFailureHistory(String userId);

    void addAuthenticationFailureHistory(String userId, BioAuthenticationType type, long unixtime);

    void resetAuthenticationFailureHistory(String userId);

    void addEnrollment(String userId, BioAuthenticationType type);

    void removeEnrollment(String userId, BioAuthenticationType type);

    List<BioAuthenticationType> getAllEnrollments(String userId);

    /**
     * recordId is a storage key. In the shared-preferences implementation it takes the form
     * "<record>-<userId>", and an unreadable record comes back as "".
     */
    String decryptFromDB(String recordId);

    void encryptToDB(String recordId, String data);

    /**
     * In the shared-preferences implementation, check() returns false when a stored marker record
     * fails to decrypt with the current keys.
     */
    boolean check();

    void resetCache();
}
