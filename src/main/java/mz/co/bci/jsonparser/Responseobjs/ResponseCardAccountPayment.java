/*
 * Describes the result of a card account payment request: a status, a log id, one
 * RequiredCredential, a cost amount with its currency String, and the operation date. Every field
 * is set by the constructor and can be replaced through its setter; the class neither inspects nor
 * combines them.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.math.BigDecimal;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseCardAccountPayment extends ResponseObjects implements Serializable{
	
	/**
	 * This value equals the serialVersionUID of the extract, execution and simulation classes;
	 * serialization checks it together with the class name, so the shared number does not link
	 * these classes.
	 */
	private static final long serialVersionUID = -5930589280776998790L;
	
	private String status;
	private String logId;
	private RequiredCredential reqCred;
	private BigDecimal costAmount;
	private String costCur;
	private String operDate;
	
	

	/**
	 * status and logId are adjacent Strings, as are costCur and operDate, so a positional mix-up
	 * compiles; null is stored as-is for any argument.
	 */
	public ResponseCardAccountPayment(String status, String logId, RequiredCredential reqCred, BigDecimal costAmount,
			String costCur, String operDate) {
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
