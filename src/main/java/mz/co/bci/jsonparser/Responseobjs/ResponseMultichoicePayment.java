/*
 * Holds the result of a payment operation as one serializable value object. The constructor takes
 * all eleven fields at once, and each field then has its own getter and setter that read or
 * replace it with no checks or conversion. Two credential objects travel alongside string
 * identifiers, a date, a reference and a cost split into amount and currency.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseMultichoicePayment extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 1L;
	private String oprId;
	private String status;
	private String logId;
	private RequiredCredential reqCred;
	/**
	 * A second RequiredCredential kept apart from reqCred; either may be null, since nothing here
	 * checks them.
	 */
	private RequiredCredential reqCred2;
	private String operDate;
	private String operId;
	/**
	 * Primitive int, so unlike the String fields it can never hold null.
	 */
	private int operNum;
	private String reference;
	/**
	 * The amount is kept as text and paired with the currency in costCur; nothing here parses or
	 * validates it.
	 */
	private String costAmount;
	private String costCur;
	
		
	/**
	 * Arguments map one to one onto the fields in declaration order. References are stored as
	 * given, so later changes to a passed RequiredCredential show through this object.
	 */
	public ResponseMultichoicePayment(String oprId, String status, String logId, RequiredCredential reqCred,
			RequiredCredential reqCred2, String operDate, String operId, int operNum, String reference, String costAmount, String costCur) {
		super();
		this.oprId = oprId;
		this.status = status;
		this.logId = logId;
		this.reqCred = reqCred;
		this.reqCred2 = reqCred2;
		this.operDate = operDate;
		this.operId = operId;
		this.operNum = operNum;
		this.reference = reference;
		this.costAmount = costAmount;
		this.costCur = costCur;
	}

	public int getOperNum() {
		return operNum;
	}

	public void setOperNum(int operNum) {
		this.operNum = operNum;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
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

	public String getOperId() {
		return operId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}
		
}
