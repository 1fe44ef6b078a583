/*
 * Carries a card account number and, optionally, two date Strings.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestCreditCardExtractList implements Serializable {

	private static final long serialVersionUID = 2059198935710886557L;
	private String accNum;
	private String dateOfArrival;
	private String dateOfDebit;

	/**
	 * Leaves dateOfArrival and dateOfDebit null. The three-argument constructor below sets all
	 * three fields.
	 */
	public RequestCreditCardExtractList(String accNum) {
		super();
		this.accNum = accNum;
	}

	public RequestCreditCardExtractList(String accNum, String dateOfArrival, String dateOfDebit) {
		super();
		this.accNum = accNum;
		this.dateOfArrival = dateOfArrival;
		this.dateOfDebit = dateOfDebit;
	}

}
