/*
 * Holds a payment to a card account: an operation id, a filled credential, the ordering account
 * number, the card account number and an amount held as a String. All five are set in the
 * constructor, and only oprId and filledCred can be replaced afterwards.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestCreditCardPayment implements Serializable {

	private static final long serialVersionUID = -746810540872216210L;
	private String oprId;
	private FilledCredential filledCred;
	private String orderAccNum;
	private String cardAccNum;
	private String amount;

	/**
	 * The two account numbers are adjacent String parameters, so passing them in swapped order
	 * still compiles.
	 */
	public RequestCreditCardPayment(String oprId, FilledCredential filledCred, String orderAccNum, String cardAccNum, String amount) {
		super();
		this.oprId = oprId;
		this.filledCred = filledCred;
		this.orderAccNum = orderAccNum;
		this.cardAccNum = cardAccNum;
		this.amount = amount;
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
