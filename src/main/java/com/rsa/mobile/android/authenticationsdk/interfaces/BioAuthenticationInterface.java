package com.rsa.mobile.android.authenticationsdk.interfaces;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 *
 * INTERFACE FOR BIO AUTHENTICATION FRAMEWORK
 *
 * EVERY KIND OF FINGERS PRINT AUTHENTICATION MECHANISM MUST IMPLEMENT THIS INTERFACE
 * TO INTEGRATE THE SOURCE CODE OF THE SPECIFIC SENSOR PROVIDER OF THE ANDROID DEVICE
 * TO THIS SDK
 *
 *
 * "CALLER" OBJECT: THE OBJECT WHICH CALLS THIS OBJECT FUNCTIONALLY
 *
 */



public interface BioAuthenticationInterface
{

    /**
     * The init() function is called as the first function by the "CALLER" object
     * BEFORE the enrollment or authentication fragments are used
     *
     * Parameters:
     * @param originalContext activity of the "CALLER" object
     *
     * Returns:
     * @return true if the initialization of the mechanism was successful
     */
    boolean init(Context originalContext);


    /**
     * This function is used to get the bio authentication type
     * of this mechanism from the implementing interface. This identification of the link
     * between the bio authentication mechanism type and the interface implementation is
     * necessary to give the library the ability to iterate between the upper layer returned
     * value and the right implementation
     *
     *
     * @return BioAuthenticationType for this, must not be null
     */
    BioAuthenticationType whatIsMyType();


    /**
     * getIcon() method
     *
     * @return icon of this mechanism
     */
    String getIcon();


    /**
     * getName() method
     * @return name for this specific mechanism like: "Fingerprint"
     */
    String getName();

    /**
     * getNameInSentence() method
     * @return name for this specific mechanism for use inside a sentence
     */
    String getNameInSentence();


    /**
     * Interface to fragment that will enroll the user to the bio authentication solution
     * @return Fragment that will handle the enrollment of the user
     */
    Fragment getEnrollmentFragment();

    /**
     * Interface to fragment that will authenticate the user to the bio authentication solution
     * @return Fragment that will handle the authentication of the user
     */
    Fragment getAuthenticateFragment();


    /**
     * This function is used to reset all the internal data of the bio authentication mechanism that
     * was stored from the user.
     */
    void reset();


    /**
     * This function is used to help the main lib to understand if the current device support this mechanism
     * or not. The check that is done in this function depends on the logic of each mechanism implementation
     * @return true for device supported, false otherwise
     */
    boolean supportedByDevice();


    /**
     * This function is used to tell the specific mechanism implementation interface layer that the user
     * is no longer registered to its mechanism. With this call the specific mechanism implementation can
     * clean user related information from the device
     */
    void unenrollment();


    /**
     * This function is used to declare the callback for this bio authentication mechanism implementation
     * so the information can get all events/ results
     * @param callback object that will get events from this mechanism
     */
    void setCallback(BioAuthenticationCallback callback);
}
