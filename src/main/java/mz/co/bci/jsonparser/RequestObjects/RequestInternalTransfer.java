/*
 * Holds the data for a transfer between a debit account and a credit account. It carries an
 * operation id, a filled credential, the amount and currency, descriptions, dates, a NIB, a
 * transfer type, a period type, a due date and a justification. The constructor sets every field
 * at once, and each getter and setter pair reads or replaces one field with no checks, so null or
 * empty values pass straight through. Because the class is Serializable, a non-null
 * FilledCredential must also be serializable for an instance to be written out.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestInternalTransfer implements Serializable{
	/**
	 * Fixed stream version id; changing it makes previously serialized instances fail to load into
	 * this class.
	 */
	private static final long serialVersionUID = -802555402865403791L;
	
	/**
	 * Every value here is plain text, including the amount and the dates. Nothing in this class
	 * parses or validates their format, so whoever fills or reads the request decides it.
	 */
	private String oprId, debAcc, creAcc, amount, cur, desc, creDesc, trfDate, email, nib, trfType, trfPeriodType, trfDueDate, justification;;
	
	/**
	 * This class does not extend RequestOperation, so it keeps its own credential field and has no
	 * hash.
	 */
	private FilledCredential filledCred;

	/**
	 * @param oprId
	 * @param filledCred
	 * @param debAcc
	 * @param creAcc
	 * @param amount
	 * @param cur
	 * @param desc
	 * @param creDesc
	 * @param trfDate
	 * @param email
	 * @param nib
	 * @param trfType
	 */
	public RequestInternalTransfer(String oprId, FilledCredential filledCred, String debAcc, String creAcc, String amount, String cur, String desc, String creDesc, String trfDate, String email, String nib, String trfType,
			String trfPeriodType, String trfDueDate, String justification) {
		// The arguments do not follow the field declaration order: the credential comes second,
		// right after oprId. Positional callers must follow this signature, not the field list.
		super();
		this.oprId = oprId;
		this.filledCred = filledCred;
		this.debAcc = debAcc;
		this.creAcc = creAcc;
		this.amount = amount;
		this.cur = cur;
		this.desc = desc;
		this.creDesc = creDesc;
		this.trfDate = trfDate;
		this.email = email;
		this.nib = nib;
		this.trfType = trfType;
		this.trfPeriodType = trfPeriodType;
		this.trfDueDate = trfDueDate;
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCreDesc() {
		return creDesc;
	}

	public void setCreDesc(String creDesc) {
		this.creDesc = creDesc;
	}

	public String getTrfDate() {
		return trfDate;
	}

	public void setTrfDate(String trfDate) {
		this.trfDate = trfDate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNib() {
		return nib;
	}

	public void setNib(String nib) {
		this.nib = nib;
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

	public void setTrfDueDate(String trfDueDate) {
		this.trfDueDate = trfDueDate;
	}

	public String getTrfPeriodType() {
		return trfPeriodType;
	}

	public void setTrfPeriodType(String trfPeriodType) {
		this.trfPeriodType = trfPeriodType;
	}
}
