/*
 * Carries a group number and an account number, both Strings set once in the constructor. There is
 * no setter or getter.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestScheduledMovements implements Serializable {

	private static final long serialVersionUID = 1586501432373112861L;
	private String groupNo;
	private String accNum;

	public RequestScheduledMovements(String groupNo, String accNum) {
		super();
		this.groupNo = groupNo;
		this.accNum = accNum;
	}

}
