/*
 * Holds the result of a card account payment execution: status, log id, one RequiredCredential,
 * cost amount and currency, and operation date. All of these are supplied to the constructor and
 * exposed through getters and setters. Its fields and constructor order match
 * ResponseCardAccountPayment exactly, but the two are separate types, so one cannot be passed
 * where the other is expected without copying fields.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.math.BigDecimal;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseCardAccountPaymentExecution extends ResponseObjects implements Serializable{
	
	private static final long serialVersionUID = -5930589280776998790L;
	
	private String status;
	private String logId;
	private RequiredCredential reqCred;
	private BigDecimal costAmount;
	private String costCur;
	private String operDate;
	
	

	/**
	 * Parameter order is status, logId, reqCred, costAmount, costCur, operDate; the adjacent
	 * String pairs let swapped arguments compile silently.
	 */
	public ResponseCardAccountPaymentExecution(String status, String logId, RequiredCredential reqCred,
			BigDecimal costAmount, String costCur, String operDate) {
		super();
		this.status = status;
		this.logId = logId;
		this.reqCred = reqCred;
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

	public BigDecimal getCostAmount() {
		return costAmount;
	}

	public void setCostAmount(BigDecimal costAmount) {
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
