/*
 * Holds the fields of a savings account reinforcement response: identifiers, status, two
 * RequiredCredential slots and an operation date. The constructor stores its values into the six
 * fields, and setters can replace each one later. The operation date is read and written only
 * through getStartDate and setStartDate.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.math.BigDecimal;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseSavingsAccountReinforcement extends ResponseObjects implements Serializable {

	/**
	 * Serialization version identifier, with the same value as in
	 * ResponseSavingsAccountMobilization; the two classes are still separate types on the stream.
	 */
	private static final long serialVersionUID = 1852986165131153439L;

	private String oprId;
	private String status;
	private String logId;
	private RequiredCredential reqCred;
	private RequiredCredential reqCred2;
	/**
	 * No getOperDate/setOperDate pair exists here, so callers reach this field only through the
	 * startDate accessors.
	 */
	private String operDate;

	/**
	 * @param oprId
	 * @param status
	 * @param logId
	 * @param reqCred
	 * @param reqCred2
	 * @param operNumber
	 * @param operDate
	 * @param costAmount
	 * @param interestAmount
	 */
	public ResponseSavingsAccountReinforcement(String oprId, String status, String logId, RequiredCredential reqCred,
			RequiredCredential reqCred2, long operNumber, String operDate, String costAmount, BigDecimal interestAmount) {
		super();
		this.oprId = oprId;
		this.status = status;
		this.logId = logId;
		this.reqCred = reqCred;
		this.reqCred2 = reqCred2;
		this.operDate = operDate;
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

	public RequiredCredential getReqCred2() {
		return reqCred2;
	}

	public void setReqCred2(RequiredCredential reqCred2) {
		this.reqCred2 = reqCred2;
	}

	public RequiredCredential getReqCred() {
		return reqCred;
	}

	public void setReqCred(RequiredCredential reqCred) {
		this.reqCred = reqCred;
	}

	public String getStartDate() {
		return operDate;
	}

	public void setStartDate(String operDate) {
		this.operDate = operDate;
	}

}
