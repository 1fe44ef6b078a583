/*
 * Carries one savings account number for a details request. It is fixed in the constructor.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestSavingAccountDetails implements Serializable {

	private static final long serialVersionUID = -1708483375477433858L;
	private String accNum;

	public RequestSavingAccountDetails(String accNum) {
		super();
		this.accNum = accNum;
	}

}
