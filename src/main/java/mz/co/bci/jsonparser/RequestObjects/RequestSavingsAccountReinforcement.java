/*
 * Request naming a savings account and a debit account, together with an amount, currency, value
 * date, operation id and filled credential. The constructor sets all of them in one call, and each
 * can be replaced through its setter with no checks.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestSavingsAccountReinforcement implements Serializable{

	/**
	 * The value matches RequestSavingsAccountMobilization's id, but version ids are checked per
	 * class, so the two never conflict.
	 */
	private static final long serialVersionUID = -4029581954120692027L;

	private String debAcc, savAcc, amount, cur, valueDate, oprId; 

	private FilledCredential filledCred;

	/**
	 * @param oprId
	 * @param debAcc
	 * @param savAcc
	 * @param amount
	 * @param cur
	 * @param valueDate
	 * @param filledCred
	 */
	public RequestSavingsAccountReinforcement(String savAcc, String debAcc, String amount, String cur, String valueDate, FilledCredential filledCred, String oprId) {
		// savAcc comes first and debAcc second, the reverse of the field list. Both are Strings,
		// so a swap compiles and silently exchanges the accounts.
		super();
		this.debAcc = debAcc;
		this.savAcc = savAcc;
		this.amount = amount;
		this.cur = cur;
		this.valueDate = valueDate;
		this.filledCred = filledCred;
		this.oprId = oprId;
	}
	
	public String getDebAcc() {
		return debAcc;
	}

	public void setDebAcc(String debAcc) {
		this.debAcc = debAcc;
	}

	public String getSavAcc() {
		return savAcc;
	}

	public void setSavAcc(String savAcc) {
		this.savAcc = savAcc;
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

	public String getValueDate() {
		return valueDate;
	}

	public void setValueDate(String valueDate) {
		this.valueDate = valueDate;
	}

	public FilledCredential getFilledCred() {
		return filledCred;
	}

	public void setFilledCred(FilledCredential filledCred) {
		this.filledCred = filledCred;
	}

	public String getOprId() {
		return oprId;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}
}
