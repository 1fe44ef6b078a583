/*
 * Gathers everything an external transfer request carries: operation id, credential, debit
 * account, destination NIB, amount and currency, beneficiary name, two descriptions, transfer
 * date, e-mail, transfer and period types, due date and justification. The constructor sets all
 * fifteen at once, and each stays replaceable through a setter. Every value except the credential
 * is a string, so no date, amount or format is parsed or checked here.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestExternalTransfer implements Serializable {

	private static final long serialVersionUID = -802555402865403791L;
	private String oprId;
	private FilledCredential filledCred;
	/**
	 * The account debited. The destination is given by nib rather than by a second account number.
	 */
	private String debAcc;
	private String nib;
	/**
	 * Held as a string alongside cur, so the amount and its currency travel as two separate
	 * values.
	 */
	private String amount;
	private String cur;
	private String benefName;
	private String descOrderer;
	private String descBenef;
	private String trfDate;
	private String eMail;
	private String trfType;
	private String trfPeriodType;
	private String trfDueDate;
	private String justification;

	/**
	 * The fifteen parameters come in a fixed order and fourteen of them are strings. Two swapped
	 * arguments, such as trfDate and trfDueDate, compile without error and land in the wrong
	 * fields.
	 */
	public RequestExternalTransfer(String oprId, FilledCredential filledCred,
			String debAcc, String nib, String amount, String cur,
			String benefName, String descOrderer, String descBenef,
			String trfDate, String eMail,String trfType,String trfPeriodType,String trfDueDate, String justification) {
		this.oprId = oprId;
		this.filledCred = filledCred;
		this.debAcc = debAcc;
		this.nib = nib;
		this.amount = amount;
		this.cur = cur;
		this.benefName = benefName;
		this.descOrderer = descOrderer;
		this.descBenef = descBenef;
		this.trfDate = trfDate;
		this.eMail = eMail;
		this.trfType=trfType;
		this.trfPeriodType=trfPeriodType;
		this.trfDueDate=trfDueDate;
		this.justification = justification;
	}

	public String getJustification() {
		return justification;
	}

	public void setJustification(String justification) {
		this.justification = justification;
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

	public String getNib() {
		return nib;
	}

	public void setNib(String nib) {
		this.nib = nib;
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

	public String getBenefName() {
		return benefName;
	}

	public void setBenefName(String benefName) {
		this.benefName = benefName;
	}

	public String getDescOrderer() {
		return descOrderer;
	}

	public void setDescOrderer(String descOrderer) {
		this.descOrderer = descOrderer;
	}

	public String getDescBenef() {
		return descBenef;
	}

	public void setDescBenef(String descBenef) {
		this.descBenef = descBenef;
	}

	public String getTrfDate() {
		return trfDate;
	}

	public void setTrfDate(String trfDate) {
		this.trfDate = trfDate;
	}

	public String geteMail() {
		return eMail;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}

	public String getTrfType() {
		return trfType;
	}

	public void setTrfType(String trfType) {
		this.trfType = trfType;
	}

	public String getTrfDueDate() {
		return trfDueDate;
	}

	/**
	 * Assigns trfDueDate, the value read back by getTrfDueDate.
	 */
	public void setTtrfDueDate(String trfDueDate) {
		this.trfDueDate = trfDueDate;
	}

	public String getTrfPeriodType() {
		return trfPeriodType;
	}

	public void setTrfPeriodType(String trfPeriodType) {
		this.trfPeriodType = trfPeriodType;
	}

	
}
