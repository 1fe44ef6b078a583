/*
 * Request to authorize a pending operation. It identifies the operation by operation id, date, log
 * id, operation type and transaction code, and it carries a filled credential. The constructor
 * sets all six fields, and the accessors read or replace each one without checks.
 */
package mz.co.bci.jsonparser.RequestObjects;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestPendingOperationAuthorize {

	private FilledCredential filledCred;
	
	private String oprId, operDate, logId, operType, trxCode;

	/**
	 * @param filledCred
	 * @param oprId
	 * @param operDate
	 * @param logId
	 * @param operType
	 * @param trxCode
	 */
	public RequestPendingOperationAuthorize(FilledCredential filledCred, String oprId, String operDate, String logId, String operType, String trxCode) {
		// The credential is the first argument here, unlike RequestInternalTransfer, where it
		// follows oprId. Positional calls must therefore match this signature.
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
}
