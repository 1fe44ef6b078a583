/*
 * Carries the operation id, credential, debit and credit accounts, amount and currency for a
 * foreign currency transfer. One constructor sets all of them, and each is replaceable through its
 * setter. Every value but the credential is a string, so nothing is parsed or checked here.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

/*************************************************************
 * Object that will encapsulate the Request                  *
 *  Foreign Currency Transfer                                *
 *    operation                                              *
 *  fields necessary to do the operation                     *
 *  that will be converted to json                           *
 *                                                           *
 *************************************************************/

public class RequestForeignCurrencyTransfer implements Serializable {

	private static final long serialVersionUID = -802555402865403791L;
	private String oprId;
	private FilledCredential filledCred;
	private String debAcc;
	private String creAcc;
	/**
	 * Kept as a string next to cur, so the amount and its currency travel as two separate values
	 * with no conversion applied.
	 */
	private String amount;
	private String cur;

	/**
	 * debAcc comes before creAcc in the parameter list. Both are strings, so reversing them
	 * compiles and swaps which account is debited and which is credited.
	 */
	public RequestForeignCurrencyTransfer(String oprId, FilledCredential filledCred,
			String debAcc, String creAcc, String amount, String cur) {
		this.oprId = oprId;
		this.filledCred = filledCred;
		this.debAcc = debAcc;
		this.creAcc = creAcc;
		this.amount = amount;
		this.cur = cur;
	}

	public String getOprId() {
		return oprId;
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

	public String getDebAcc() {
		return debAcc;
	}

	public void setDebAcc(String debAcc) {
		this.debAcc = debAcc;
	}

	public String getCreAcc() {
		return creAcc;
	}

	public void setCreAcc(String creAcc) {
		this.creAcc = creAcc;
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
	
}
