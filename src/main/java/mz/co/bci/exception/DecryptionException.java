/*
 * Unchecked exception, with or without a message, that callers need not declare.
 */
package mz.co.bci.exception;

public class DecryptionException extends RuntimeException {

	public DecryptionException(String message) {
		super(message);
	}

	public DecryptionException() {
		super();
	}
}
