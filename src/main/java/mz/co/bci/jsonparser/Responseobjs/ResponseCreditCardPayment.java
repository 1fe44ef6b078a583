/*
 * Carries the result of a credit card payment: oprId, status, log id, two RequiredCredential slots
 * and the operation date. All of these are passed to the constructor and returned unchanged by the
 * getters. Unlike the card account payment results, it has no cost amount or currency fields.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseCreditCardPayment extends ResponseObjects implements Serializable{
	
	/**
	 * This value equals the serialVersionUID in ResponseCashAdvance; serialization matches it
	 * together with the class name, so the shared value does not tie the two classes together.
	 */
	private static final long serialVersionUID = -8558509186898123296L;
	private String oprId;
	private String status;
	private String logId;
	private RequiredCredential reqCred;
	private RequiredCredential reqCred2;
	private String operDate;
	
	public ResponseCreditCardPayment(String oprId, String status, String logId, RequiredCredential reqCred,
			RequiredCredential reqCred2, String operDate) {
		super();
		this.oprId = oprId;
		this.status = status;
		this.logId = logId;
		this.reqCred = reqCred;
		this.reqCred2 = reqCred2;
		this.operDate = operDate;
	}

	public String getOprId() {
		return oprId;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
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

	public String getOperDate() {
		return operDate;
	}

	public void setOperDate(String operDate) {
		this.operDate = operDate;
	}

}
