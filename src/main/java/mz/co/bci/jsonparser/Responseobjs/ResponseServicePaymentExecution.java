/*
 * Holds the result of a service payment execution: status, log id, one RequiredCredential, a
 * transfer number, cost as text with its currency, and the operation date. The constructor sets
 * all seven fields and setters can replace any of them. It has no second credential slot or oprId,
 * unlike the simulation response.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseServicePaymentExecution extends ResponseObjects implements Serializable {

	/**
	 * Serialization version identifier; keep it unchanged only while field changes stay compatible
	 * with instances that were already serialized.
	 */
	private static final long serialVersionUID = -5930589280776998790L;

	private String status;
	private String logId;
	private RequiredCredential reqCred;
	private String trfNum;
	/**
	 * The amount is kept as a string and never parsed here, so its number format is whatever the
	 * producer of the value supplied; costCur gives its currency.
	 */
	private String costAmount;
	private String costCur;
	private String operDate;

	/**
	 * @param status
	 * @param logId
	 * @param reqCred
	 * @param trfNum
	 * @param costAmount
	 * @param costCur
	 * @param operDate
	 */
	public ResponseServicePaymentExecution(String status, String logId, RequiredCredential reqCred, String trfNum,
			String costAmount, String costCur, String operDate) {
		// No explicit super() call, but Java still runs ResponseObjects' no-arg constructor before
		// these assignments.
		this.status = status;
		this.logId = logId;
		this.reqCred = reqCred;
		this.trfNum = trfNum;
		this.costAmount = costAmount;
		this.costCur = costCur;
		this.operDate = operDate;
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

	public String getTrfNum() {
		return trfNum;
	}

	public void setTrfNum(String trfNum) {
		this.trfNum = trfNum;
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

}
