/*
 * Request with the same six constructor fields as RequestPendingOperationAuthorize plus a debit
 * account. The debit account is not a constructor argument, so it stays null until setDebitAccount
 * is called. Callers that need it must set it before using the object.
 */
package mz.co.bci.jsonparser.RequestObjects;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestPendingOperationTreatment {

	private FilledCredential filledCred;
	
	private String oprId, operDate, logId, operType, trxCode;
	
	/**
	 * This is the only field the constructor leaves unset; an instance built without calling
	 * setDebitAccount carries null here.
	 */
	private String debitAccount;

	/**
	 * @param filledCred
	 * @param oprId
	 * @param operDate
	 * @param logId
	 * @param operType
	 * @param trxCode
	 */
	public RequestPendingOperationTreatment(FilledCredential filledCred, String oprId, String operDate, String logId, String operType, String trxCode) {
		// The argument order mirrors the authorize request: the credential comes first, followed
		// by the five text identifiers.
		super();
		this.filledCred = filledCred;
		this.oprId = oprId;
		this.operDate = operDate;
		this.logId = logId;
		this.operType = operType;
		this.trxCode = trxCode;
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

	public String getOperDate() {
		return operDate;
	}

	public void setOperDate(String operDate) {
		this.operDate = operDate;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getTrxCode() {
		return trxCode;
	}

	public void setTrxCode(String trxCode) {
		this.trxCode = trxCode;
	}

	public String getDebitAccount() {
		return debitAccount;
	}

	public void setDebitAccount(String debitAccount) {
		this.debitAccount = debitAccount;
	}
}
