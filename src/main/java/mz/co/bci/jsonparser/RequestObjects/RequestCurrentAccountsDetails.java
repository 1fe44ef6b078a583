/*
 * Carries one account number, fixed in the constructor, with no setter or getter.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestCurrentAccountsDetails implements Serializable {

	private static final long serialVersionUID = -174583129151765141L;
	private String accNum;

	public RequestCurrentAccountsDetails(String accNum) {
		super();
		this.accNum = accNum;
	}

}
