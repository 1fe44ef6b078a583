/*
 * Holds the result of a card account payment simulation, adding a second RequiredCredential and an
 * oprId String to the payment result's fields. Values arrive only through the constructor or
 * setters and come back unchanged from the getters, with no validation and no link between reqCred
 * and reqCred2.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.math.BigDecimal;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseCardAccountPaymentSimulation extends ResponseObjects implements Serializable{
	
	private static final long serialVersionUID = -5930589280776998790L;
	
	private String status;
	private String logId;
	private RequiredCredential reqCred;
	/**
	 * reqCred2 is a slot separate from reqCred; either may be null, and setting one never changes
	 * the other.
	 */
	private RequiredCredential reqCred2;
	private BigDecimal costAmount;
	private String costCur;
	private String operDate;
	/**
	 * oprId is the last constructor argument here, whereas ResponseCreditCardPayment takes it
	 * first, so a call copied between the two needs its arguments reordered.
	 */
	private String oprId;
	

	public ResponseCardAccountPaymentSimulation(String status, String logId, RequiredCredential reqCred,
			RequiredCredential reqCred2, BigDecimal costAmount, String costCur, String operDate, String oprId) {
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

	public String getOprId() {
		return oprId;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}
}
