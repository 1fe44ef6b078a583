/*
 * Holds the result of an internal transfer simulation, with the same transfer fields as the
 * execution response plus a second RequiredCredential, an operation identifier and a justification
 * text. The constructor fills every field except justification, which is set only through
 * setJustification. Every other member is a plain getter or setter with no validation or derived
 * values.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseInternalTransferSimulation extends ResponseObjects implements Serializable{

	private static final long serialVersionUID = -5930589280776998790L;
	
	/**
	 * Not a constructor argument, so it is null on each new instance until setJustification is
	 * called.
	 */
	private String justification;
	private String status;
	private String logId;
	private RequiredCredential reqCred;
	/**
	 * Second credential slot alongside reqCred; both are stored as passed, including null.
	 */
	private RequiredCredential reqCred2;
	private String trfNum;
	private String costAmount;
	private String costCur;
	private String accHolder1;
	private String operDate;
	/**
	 * Set from the constructor's last argument, which directly follows operDate; both are Strings,
	 * so their order is easy to swap without a compile error.
	 */
	private String oprId;
	
	
	/**
	 * The parameter order differs from the field order, and justification is absent, so callers
	 * must follow this signature rather than the field list.
	 */
	public ResponseInternalTransferSimulation( String status, String logId, RequiredCredential reqCred,RequiredCredential reqCred2,
			String trfNum, String costAmount, String costCur, String accHolder1,  String operDate,  String oprId) {

		this.status = status;
		this.logId = logId;
		this.reqCred = reqCred;
		this.reqCred2 = reqCred2;
		this.trfNum = trfNum;
		this.costAmount = costAmount;
		this.costCur = costCur;
		this.accHolder1 = accHolder1;
		this.operDate = operDate;
		this.oprId = oprId;
	}
	
	public String getJustification() {
		return justification;
	}
	public void setJustification(String justification) {
		this.justification = justification;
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
	public String getOprId() {
		return oprId;
	}
	public void setOprId(String oprId) {
		this.oprId = oprId;
	}
	
}
