package com.rsa.mobile.android.authenticationsdk.interfaces;

/**
 *
 * INTERFACE FOR BIO AUTHENTICATION FRAMEWORK
 *
 * Distributing all enrollment and authentication results to this callback
 */

public interface BioAuthenticationCallback
{
    /**
     * Enrollment and unenrollment share EnrollmentReturnType. The type says which mechanism
     * reported.
     */
    void enrollmentResult(
            EnrollmentReturnType code, BioAuthenticationType bioAuthenticationType);

    void authenticateResult(AuthenticateReturnType code, BioAuthenticationType returnedAuthenticationType);

    void unEnrollmentResult(EnrollmentReturnType code, BioAuthenticationType bioAuthenticationType);
}
