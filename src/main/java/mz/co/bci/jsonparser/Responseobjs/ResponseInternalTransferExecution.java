/*
 * Holds the outcome of an internal transfer execution: status, log and transfer identifiers, the
 * cost and its currency, the first account holder and the operation date, plus one
 * RequiredCredential. All eight fields come from the constructor, and each has a plain getter and
 * setter.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseInternalTransferExecution extends ResponseObjects implements Serializable{

	private static final long serialVersionUID = -5930589280776998790L;
	
	private String status;
	private String logId;
	private RequiredCredential reqCred;
	private String trfNum;
	/**
	 * costAmount and costCur are separate strings, so a cost only has meaning when its currency is
	 * read alongside it.
	 */
	private String costAmount;
	private String costCur;
	private String accHolder1;
	private String operDate;
	
	
	/**
	 * This constructor has no explicit super() call, unlike most of the other response
	 * constructors here; Java inserts the no-argument superclass call anyway, so the effect is the
	 * same.
	 */
	public ResponseInternalTransferExecution( String status, String logId, RequiredCredential reqCred,
			String trfNum, String costAmount, String costCur, String accHolder1,  String operDate) {

		this.status = status;
		this.logId = logId;
		this.reqCred = reqCred;
		this.trfNum = trfNum;
		this.costAmount = costAmount;
		this.costCur = costCur;
		this.accHolder1 = accHolder1;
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
	public String getAccHolder1() {
		return accHolder1;
	}
	public void setAccHolder1(String accHolder1) {
		this.accHolder1 = accHolder1;
	}
	public String getOperDate() {
		return operDate;
	}
	public void setOperDate(String operDate) {
		this.operDate = operDate;
	}
	
}
