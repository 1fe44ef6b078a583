/*
 * Holds the values of a savings-account subscription request as a serializable bean. The
 * ten-argument constructor fills every field at once, and the getters and setters read or replace
 * single values afterwards. All values except the credential are kept as text, so amounts, day
 * counts and dates are neither parsed nor checked here.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestSavingsAccountSubscribe implements Serializable {

	/**
	 * Fixed serialization version. Keeping it unchanged lets streams written by one build of this
	 * class be read by another, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -4029581954120692027L;

	private String debAcc;
	private String prod;
	private String comp;
	private String amount;
	private String cur;
	private String startDate;
	/**
	 * The day count is held as a string, so "30" stays "30" with no numeric conversion or range
	 * check.
	 */
	private String numOfDays;
	private String interestCredAccount;
	private FilledCredential filledCred;
	private String oprId;

	/**
	 * This is the only constructor, so an instance cannot be created without naming all ten
	 * values. Any of them may be null, since none is checked.
	 */
	public RequestSavingsAccountSubscribe(String debAcc, String prod,
			String comp, String amount, String cur, String startDate,
			String numOfDays, String interestCredAccount,
			FilledCredential filledCred, String oprId) {
		super();
		this.debAcc = debAcc;
		this.prod = prod;
		this.comp = comp;
		this.amount = amount;
		this.cur = cur;
		this.startDate = startDate;
		this.numOfDays = numOfDays;
		this.interestCredAccount = interestCredAccount;
		this.filledCred = filledCred;
		this.oprId = oprId;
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

	public String getProd() {
		return prod;
	}

	public void setProd(String prod) {
		this.prod = prod;
	}

	public String getComp() {
		return comp;
	}

	public void setComp(String comp) {
		this.comp = comp;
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

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getNumOfDays() {
		return numOfDays;
	}

	public void setNumOfDays(String numOfDays) {
		this.numOfDays = numOfDays;
	}

	public String getInterestCredAccount() {
		return interestCredAccount;
	}

	public void setInterestCredAccount(String interestCredAccount) {
		this.interestCredAccount = interestCredAccount;
	}

}
