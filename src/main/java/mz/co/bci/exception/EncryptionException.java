/*
 * Unchecked RuntimeException subtype with message and no-argument constructors, so throws clauses
 * may omit it.
 */
package mz.co.bci.exception;

public class EncryptionException extends RuntimeException {

	public EncryptionException(String message) {
		super(message);
	}

	public EncryptionException() {
		super();
	}
}
