/*
 * Carries the result of a cash advance request: status, log id, operation date, two
 * RequiredCredential slots, a trfNum, a cost amount with its currency, and an oprId. All nine
 * values come in through the constructor in that order or through setters, and the getters return
 * them unchanged.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseCashAdvance extends ResponseObjects implements Serializable {
	
	private static final long serialVersionUID = -8558509186898123296L;
	private String status;
	private String logId;
	private String operDate;
	private RequiredCredential reqCred;
	private RequiredCredential reqCred2;
	private String trfNum;
	/**
	 * costAmount is a String here rather than the BigDecimal used by the card account payment
	 * classes. Arithmetic or comparison therefore needs parsing first, and a malformed value only
	 * surfaces at that point.
	 */
	private String costAmount;
	private String costCur;
	private String oprId;
	
	/**
	 * Seven of the nine parameters are Strings, with status, logId and operDate first and trfNum,
	 * costAmount, costCur and oprId last, so a misordered call still compiles.
	 */
	public ResponseCashAdvance(String status, String logId, String operDate, RequiredCredential reqCred,
			RequiredCredential reqCred2, String trfNum, String costAmount, String costCur, String oprId) {
		super();
		this.status = status;
		this.logId = logId;
		this.operDate = operDate;
		this.reqCred = reqCred;
		this.reqCred2 = reqCred2;
		this.trfNum = trfNum;
		this.costAmount = costAmount;
		this.costCur = costCur;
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

	public String getOperDate() {
		return operDate;
	}

	public void setOperDate(String operDate) {
		this.operDate = operDate;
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

	public String getOprId() {
		return oprId;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}
	
	

}
