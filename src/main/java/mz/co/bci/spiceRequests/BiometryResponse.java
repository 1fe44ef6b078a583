package mz.co.bci.spiceRequests;

/**
 * Result of BiometryValidator.verifyBiometry: whether biometric login can go on, and the message
 * that explains the device's state.
 */
public class BiometryResponse {

    private final boolean status;
    private final String message;

    public BiometryResponse(boolean status, String message) {
        this.status = status;
        this.message = message;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
