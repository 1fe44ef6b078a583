/*
 * Holds the result of simulating a transfer to a mobile phone number: status and log identifiers,
 * two RequiredCredential slots, the debit account, the amount with its currency, the number and an
 * operation identifier. The constructor fills nine fields. beneficiaryName is left null and is set
 * only through setBeneficiaryName. Every other member is a plain getter or setter with no checks.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseMobilePhoneTransferSimulation extends ResponseObjects implements Serializable{

	private static final long serialVersionUID = -5930589280776998790L;
	
	
	/**
	 * Not a constructor argument, so it reads null until a caller sets it after construction.
	 */
	private String beneficiaryName;
	private String status;
	private String logId;
	private RequiredCredential reqCred; 
	private RequiredCredential reqCred2; 
	private String debAcc;
	private String amount; //Transfer amount
	private String cur;//Amount currency
	private String mobileNumber;//Mobile phone number
	private String oprId;
	
	
	
 /**
  * Here debAcc is a constructor argument, and mobileNumber comes after amount and cur. Every
  * parameter except the two credentials is a String, so the compiler does not catch a wrong
  * argument order.
  */
 public ResponseMobilePhoneTransferSimulation(String status, String logId, RequiredCredential reqCred,
		RequiredCredential reqCred2, String debAcc, String amount, String cur, String mobileNumber, String oprId) {
	super();
	this.status = status;
	this.logId = logId;
	this.reqCred = reqCred;
	this.reqCred2 = reqCred2;
	this.debAcc = debAcc;
	this.amount = amount;
	this.cur = cur;
	this.mobileNumber = mobileNumber;
	this.oprId = oprId;
}
	
	public String getBeneficiaryName() {
	return beneficiaryName;
}
public void setBeneficiaryName(String beneficiaryName) {
	this.beneficiaryName = beneficiaryName;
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
	public String getDebAcc() {
		return debAcc;
	}
	public void setDebAcc(String debAcc) {
		this.debAcc = debAcc;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getCur() {
		return cur;
	}
	public void setCur(String cur) {
		this.cur = cur;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getOprId() {
		return oprId;
	}
	public void setOprId(String oprId) {
		this.oprId = oprId;
	}
	
}
