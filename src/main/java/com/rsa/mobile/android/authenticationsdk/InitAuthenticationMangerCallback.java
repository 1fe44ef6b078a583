/*
 * Receives the status code from background manager initialization, 0 on success.
 */
package com.rsa.mobile.android.authenticationsdk;

public interface InitAuthenticationMangerCallback {

    void notifyInitAuthenticationMangerFinished(int i);
}
