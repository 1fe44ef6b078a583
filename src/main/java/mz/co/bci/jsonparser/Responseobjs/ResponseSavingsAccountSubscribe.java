/*
 * Holds the answer to a savings account subscription: a status, log and operation ids, a start
 * date kept as text, an interest rate and up to two required credentials. Nothing in the class
 * assigns these fields, so each getter returns null until the fields are filled from outside.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.math.BigDecimal;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseSavingsAccountSubscribe extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 1475339537139141542L;
	private String status;
	private String logId;
	private String oprId;
	private String startDate;
	private BigDecimal interestRate;
	private RequiredCredential reqCred;
	private RequiredCredential reqCred2;

	public String getStatus() {
		return status;
	}

	public String getLogId() {
		return logId;
	}

	public String getOprId() {
		return oprId;
	}

	public String getStartDate() {
		return startDate;
	}

	public BigDecimal getInterestRate() {
		return interestRate;
	}

	public RequiredCredential getReqCred() {
		return reqCred;
	}

	public RequiredCredential getReqCred2() {
		return reqCred2;
	}

}
