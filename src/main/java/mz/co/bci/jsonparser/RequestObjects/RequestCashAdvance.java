/*
 * Holds a cash advance on a card account: an operation id, a filled credential, a card account
 * number and an amount held as a String.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestCashAdvance implements Serializable {

	private static final long serialVersionUID = -1435238574937175455L;
	private String oprId;
	private FilledCredential filledCred;
	private String cardAccNum;
	private String amount;

	public RequestCashAdvance(String oprId, FilledCredential filledCred, String cardAccNum, String amount) {
		super();
		this.oprId = oprId;
		this.filledCred = filledCred;
		this.cardAccNum = cardAccNum;
		this.amount = amount;
	}

	/**
	 * Only oprId and filledCred have setters. The card account number and amount keep their
	 * constructor values, and only amount can be read back.
	 */
	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

	public FilledCredential getFilledCred() {
		return filledCred;
	}

	public void setFilledCred(FilledCredential filledCred) {
		this.filledCred = filledCred;
	}

	public String getAmount() {
		return amount;
	}

}
