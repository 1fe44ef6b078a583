/*
 * Carries an account number and the email address to send to. Both are set once in the
 * constructor.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestSendEmail implements Serializable {

	private static final long serialVersionUID = 1328339902618052211L;
	private String accNum;
	private String email;

	public RequestSendEmail(String accNum, String email) {
		super();
		this.accNum = accNum;
		this.email = email;
	}

}
