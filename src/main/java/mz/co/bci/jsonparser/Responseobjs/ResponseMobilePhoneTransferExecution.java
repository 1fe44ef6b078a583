/*
 * Holds the result of a transfer to a mobile phone number: status, log and operation identifiers,
 * the amount with its currency, the number and the operation date, plus one RequiredCredential.
 * The constructor fills eight fields. debAcc is not among them and stays null until setDebAcc is
 * called.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseMobilePhoneTransferExecution extends ResponseObjects implements Serializable{

	private static final long serialVersionUID = -5930589280776998790L;
	
	private String debAcc; 
	private String status;
	private String logId;
	private RequiredCredential reqCred; 
	private String amount; //Transfer amount
	private String cur;//Amount currency
	private String mobileNumber;//Mobile phone number
	private String operDate;
	private String oprId;
	
	/**
	 * The mobile number comes fourth in the parameter list, before amount and cur, although the
	 * fields are declared in a different order; all of these are Strings, so a misordered call
	 * still compiles.
	 */
	public ResponseMobilePhoneTransferExecution( String status, String logId, RequiredCredential reqCred,
			String mobileNumber, String amount, String cur, String operDate,  String oprId) {

		// Each argument is assigned by name to its field, so the mismatch between parameter order
		// and field order does not move values between fields.
		this.status = status;
		this.logId = logId;
		this.reqCred = reqCred;
		this.amount = amount;
		this.cur = cur;
		this.mobileNumber = mobileNumber;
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
	public void setReqCred2(RequiredCredential reqCred) {
		this.reqCred = reqCred;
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
	public String getMobilephone() {
		return mobileNumber;
	}
	public void setMobilePhone(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getDebAcc() {
		return debAcc;
	}
	public void setDebAcc(String debAcc) {
		this.debAcc = debAcc;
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
