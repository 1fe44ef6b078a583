/*
 * Holds the fields of a savings account mobilization response in a serializable ResponseObjects
 * subtype. The constructor fills all eight fields at once, and each field can then be replaced
 * through its own setter. getStartDate/setStartDate and getOperDate/setOperDate are two names for
 * the same field.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.math.BigDecimal;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseSavingsAccountMobilization extends ResponseObjects implements Serializable {

	/**
	 * Java serialization version identifier: a stored instance is read back only when this value
	 * matches, so change it when the field layout changes in an incompatible way.
	 */
	private static final long serialVersionUID = 1852986165131153439L;

	private String oprId;
	private String status;
	private String logId;
	private RequiredCredential reqCred;
	private RequiredCredential reqCred2;
	private String operDate;
	/**
	 * Kept as BigDecimal, so the amount holds an exact decimal value. The cost fields in the other
	 * responses are plain strings by contrast.
	 */
	private BigDecimal interestLiqAmount;
	private String credAcc;

	/**
	 * @param oprId
	 * @param status
	 * @param logId
	 * @param reqCred
	 * @param reqCred2
	 * @param operDate
	 * @param interestLiqAmount
	 * @param credAcc
	 */
	public ResponseSavingsAccountMobilization(String oprId, String status, String logId, RequiredCredential reqCred,
			RequiredCredential reqCred2, String operDate, BigDecimal interestLiqAmount, String credAcc) {
		// Runs ResponseObjects' no-arg constructor, so that superclass must keep an accessible
		// one.
		super();
		this.oprId = oprId;
		this.status = status;
		this.logId = logId;
		this.reqCred = reqCred;
		this.reqCred2 = reqCred2;
		this.operDate = operDate;
		this.interestLiqAmount = interestLiqAmount;
		this.credAcc = credAcc;
	}

	public String getOperDate() {
		return operDate;
	}

	public void setOperDate(String operDate) {
		this.operDate = operDate;
	}

	public BigDecimal getInterestLiqAmount() {
		return interestLiqAmount;
	}

	public void setInterestLiqAmount(BigDecimal interestLiqAmount) {
		this.interestLiqAmount = interestLiqAmount;
	}

	public String getCredAcc() {
		return credAcc;
	}

	public void setCredAcc(String credAcc) {
		this.credAcc = credAcc;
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

	/**
	 * Reads operDate, so this returns the same value as getOperDate; a value written through
	 * setStartDate also shows up in getOperDate.
	 */
	public String getStartDate() {
		return operDate;
	}

	public void setStartDate(String operDate) {
		this.operDate = operDate;
	}

}
