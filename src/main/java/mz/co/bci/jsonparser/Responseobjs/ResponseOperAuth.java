/*
 * Holds the outcome of an operation authorisation as a serializable value object: the constructor
 * fills all six fields, and plain getters and setters read or replace each one afterwards. It
 * carries the same log, date, id, status and paired-credential fields as the multichoice payment
 * response, but no operation number, reference or cost.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseOperAuth extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 2781259414627051038L;
	private String logId;
	private String operDate;
	private String oprId;
	private RequiredCredential reqCred;
	private RequiredCredential reqCred2;
	private String status;

	/**
	 * Parameters come in a different order from the field declarations (logId first, status last),
	 * so callers must follow this signature rather than the field list.
	 */
	public ResponseOperAuth(String logId, String operDate, String oprId, RequiredCredential reqCred,
			RequiredCredential reqCred2, String status) {
		super();
		this.logId = logId;
		this.operDate = operDate;
		this.oprId = oprId;
		this.reqCred = reqCred;
		this.reqCred2 = reqCred2;
		this.status = status;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getOperDate() {
		return operDate;
	}

	public void setOperDate(String operDate) {
		this.operDate = operDate;
	}

	public String getOprId() {
		return oprId;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

	public RequiredCredential getReqCred() {
		return reqCred;
	}

	public void setReqCred(RequiredCredential reqCred) {
		this.reqCred = reqCred;
	}

	public RequiredCredential getReqCred2() {
		return reqCred2;
	}

	public void setReqCred2(RequiredCredential reqCred2) {
		this.reqCred2 = reqCred2;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
