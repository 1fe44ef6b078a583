/*
 * Holds a service payment: an operation id, an account, a reference type and reference, an amount
 * and currency as Strings, and a filled credential. Every field is set in the constructor. Only
 * oprId and filledCred can be replaced afterwards, and referenceType is the one value with no
 * getter.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestServicePaymentVodacom implements Serializable {

	private static final long serialVersionUID = -815935246343009039L;
	private String oprId;
	private String account;
	private String referenceType;
	private String reference;
	private String amount;
	private String currency;
	private FilledCredential filledCred;

	/**
	 * filledCred is the last argument here, while RequestCashAdvance and RequestCreditCardPayment
	 * take it second.
	 */
	public RequestServicePaymentVodacom(String oprId, String account, String referenceType, String reference, String amount, String currency, FilledCredential filledCred) {
		super();
		this.oprId = oprId;
		this.account = account;
		this.referenceType = referenceType;
		this.reference = reference;
		this.amount = amount;
		this.currency = currency;
		this.filledCred = filledCred;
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

	public String getAccount() {
		return account;
	}

	public String getReference() {
		return reference;
	}

	public String getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

}
