/*
 * Base request that keeps a filled credential and a hash in protected fields, so subclasses such
 * as RequestMobilePhoneTransfer assign them directly. Both fields start null under the implicit
 * constructor.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestOperation implements Serializable{

	protected FilledCredential filledCred;

	protected String hash;

	public FilledCredential getFilledCred() {
		return filledCred;
	}

	public void setFilledCred(FilledCredential filledCred) {
		this.filledCred = filledCred;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
