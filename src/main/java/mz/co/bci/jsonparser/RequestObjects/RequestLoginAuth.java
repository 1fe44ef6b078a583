/*
 * Login authentication request that wraps a single FilledCredential. It is set through the
 * constructor or replaced through the setter, with no null check.
 */
package mz.co.bci.jsonparser.RequestObjects;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestLoginAuth {
	/*
	 * Filled credential
	 * */
	private FilledCredential filledCred;

	/**
	 * @param filledCred
	 */
	public RequestLoginAuth(FilledCredential filledCred) {
		super();
		this.filledCred = filledCred;
	}

	public FilledCredential getFilledCred() {
		return filledCred;
	}

	public void setFilledCred(FilledCredential filledCred) {
		this.filledCred = filledCred;
	}
}
