/*
 * Credential kinds with fixed integer codes: SMS token is 0 and biometry is 1.
 */
package mz.co.bci.utils;

public enum CredentialTypes {
    SMS_TOKEN(0),
    BIOMETRY(1);

    private final int value;

    CredentialTypes(int newValue) {
        value = newValue;
    }

    public int value() {
        return value;
    }
}
