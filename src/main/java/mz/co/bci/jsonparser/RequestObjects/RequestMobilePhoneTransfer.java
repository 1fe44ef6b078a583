/*
 * Request for a transfer from a debit account to a mobile number. It extends RequestOperation, so
 * it inherits the filledCred and hash fields. The constructor stores the credential in the
 * inherited protected field and leaves hash null until setHash is called. Amount, currency, number
 * and type stay unchecked text.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestMobilePhoneTransfer extends RequestOperation implements Serializable{
	private static final long serialVersionUID = -802555402865403791L;
	
	private String oprId, debAcc, amount, cur, cellNbr, type;
	
	/**
	 * @param oprId
	 * @param filledCred
	 * @param debAcc
	 * @param amount
	 * @param cur
	 * @param cellNbr
	 * @param type
	 */
	public RequestMobilePhoneTransfer(String oprId, FilledCredential filledCred, String debAcc, String amount, String cur, String cellNbr, String type) {
		super();
		this.oprId = oprId;
		this.filledCred = filledCred;
		this.debAcc = debAcc;
		this.amount = amount;
		this.cur = cur;
		this.cellNbr = cellNbr;
		this.type = type;
	}

	public String getOprId() {
		return oprId;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}
	@Override
	public FilledCredential getFilledCred() {
		return filledCred;
	}

	@Override
	public void setFilledCred(FilledCredential filledCred) {
		this.filledCred = filledCred;
	}

	public String getDebAcc() {
		return debAcc;
	}

	public void setDebAcc(String debAcc) {
		this.debAcc = debAcc;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCur() {
		return cur;
	}

	public void setCur(String cur) {
		this.cur = cur;
	}

	/**
	 * The accessors are named MobileNumber while the field is cellNbr. Bean-property tools
	 * therefore see mobileNumber, while field-based serializers see cellNbr.
	 */
	public String getMobileNumber() {
		return cellNbr;
	}

	public void setMobileNumber(String cellNbr) {
		this.cellNbr = cellNbr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
