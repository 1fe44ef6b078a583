/*
 * Carries one current account number for a details request. It is fixed in the constructor.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestCurrentAccountDetails implements Serializable {

	private static final long serialVersionUID = -1628251071737695391L;
	private String accNum;

	public RequestCurrentAccountDetails(String accNum) {
		super();
		this.accNum = accNum;
	}

}
