/*
 * Holds a password change: the new and old passwords, plus an operation id and a filled credential
 * that are set separately.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestChangePassword implements Serializable {

	private static final long serialVersionUID = 57947766143125734L;
	private String oprId;
	private FilledCredential filledCred;
	private String newPw;
	private String oldPw;

	/**
	 * Sets only the two passwords. oprId and filledCred stay null until setOprId and setFilledCred
	 * are called.
	 */
	public RequestChangePassword(String newPw, String oldPw) {
		super();
		this.newPw = newPw;
		this.oldPw = oldPw;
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
