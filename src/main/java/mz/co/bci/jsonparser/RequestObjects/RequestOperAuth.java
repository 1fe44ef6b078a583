/*
 * Authorization request that pairs an operation id with a filled credential. The constructor sets
 * both, and the setters can replace either one later with no null checks.
 */
package mz.co.bci.jsonparser.RequestObjects;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestOperAuth {

	/*
	 *Operation Id
	 * */
	private String oprId;
	
	/*
	 * Filled credential
	 * */
	private FilledCredential filledCred;

	/**
	 * @param oprId
	 * @param filledCred
	 */
	public RequestOperAuth(String oprId, FilledCredential filledCred) {
		super();
		this.oprId = oprId;
		this.filledCred = filledCred;
	}

	public String getOprId() {
		return oprId;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

	public FilledCredential getFilledCred() {
		return filledCred;
	}

	public void setFilledCred(FilledCredential filledCred) {
		this.filledCred = filledCred;
	}
}
