/*
 * Holds the result of a service payment simulation: status, log id, two RequiredCredential slots,
 * cost as text with its currency, operation date and oprId. The constructor fills all eight fields
 * in one call, and each field has a plain getter and setter. It extends ResponseObjects and is
 * serializable.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseServicePaymentSimulation extends ResponseObjects implements Serializable {

	/**
	 * Serialization version identifier; it carries the same value as
	 * ResponseServicePaymentExecution, but that does not link the two classes on the stream.
	 */
	private static final long serialVersionUID = -5930589280776998790L;

	private String status;
	private String logId;
	private RequiredCredential reqCred;
	/**
	 * Second credential slot, stored independently of reqCred; it is null whenever the constructor
	 * receives null for it.
	 */
	private RequiredCredential reqCred2;
	/**
	 * Amount kept as unparsed text; pair it with costCur when you display or compare it.
	 */
	private String costAmount;
	private String costCur;
	private String operDate;
	private String oprId;

	/**
	 * @param status
	 * @param logId
	 * @param reqCred
	 * @param reqCred2
	 * @param costAmount
	 * @param costCur
	 * @param operDate
	 * @param oprId
	 */
	public ResponseServicePaymentSimulation(String status, String logId, RequiredCredential reqCred,
			RequiredCredential reqCred2, String costAmount, String costCur, String operDate, String oprId) {
		// Runs ResponseObjects' no-arg constructor first.
		super();
		this.status = status;
		this.logId = logId;
		this.reqCred = reqCred;
		this.reqCred2 = reqCred2;
		this.costAmount = costAmount;
		this.costCur = costCur;
		this.operDate = operDate;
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

	public String getCostAmount() {
		return costAmount;
	}

	public void setCostAmount(String costAmount) {
		this.costAmount = costAmount;
	}

	public String getCostCur() {
		return costCur;
	}

	public void setCostCur(String costCur) {
		this.costCur = costCur;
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

}
