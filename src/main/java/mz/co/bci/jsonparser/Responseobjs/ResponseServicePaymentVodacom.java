package mz.co.bci.jsonparser.Responseobjs;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

/**
 * Filled only through setters. The sole constructor sets nothing, so every reference field starts
 * null and oprNumber starts at 0. The class does not implement Serializable itself, so whether it
 * serializes depends on ResponseObjects.
 */
public class ResponseServicePaymentVodacom extends ResponseObjects {

	private String oprId;
	private String status;
	private String logId;
	private RequiredCredential reqCred;
	private RequiredCredential reqCred2;
	/**
	 * A primitive long, so after construction a value that was never set looks the same as a real
	 * zero.
	 */
	private long oprNumber;
	private String commission;
	/**
	 * Separate from status; each has its own accessor pair and is set independently.
	 */
	private String state;
	private String operDate;

	public ResponseServicePaymentVodacom() {
		super();
	}

	/**
	 * @return the oprId
	 */
	public String getOprId() {
		return oprId;
	}

	/**
	 * @param oprId the oprId to set
	 */
	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the logId
	 */
	public String getLogId() {
		return logId;
	}

	/**
	 * @param logId the logId to set
	 */
	public void setLogId(String logId) {
		this.logId = logId;
	}

	/**
	 * @return the reqCred
	 */
	public RequiredCredential getReqCred() {
		return reqCred;
	}

	/**
	 * @param reqCred the reqCred to set
	 */
	public void setReqCred(RequiredCredential reqCred) {
		this.reqCred = reqCred;
	}

	/**
	 * @return the reqCred2
	 */
	public RequiredCredential getReqCred2() {
		return reqCred2;
	}

	/**
	 * @param reqCred2 the reqCred2 to set
	 */
	public void setReqCred2(RequiredCredential reqCred2) {
		this.reqCred2 = reqCred2;
	}

	/**
	 * @return the oprNumber
	 */
	public long getOprNumber() {
		return oprNumber;
	}

	/**
	 * @param oprNumber the oprNumber to set
	 */
	public void setOprNumber(long oprNumber) {
		this.oprNumber = oprNumber;
	}

	/**
	 * @return the commission
	 */
	public String getCommission() {
		return commission;
	}

	/**
	 * @param commission the commission to set
	 */
	public void setCommission(String commission) {
		this.commission = commission;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @return the operDate
	 */
	public String getOperDate() {
		return operDate;
	}

	/**
	 * @param operDate the operDate to set
	 */
	public void setOperDate(String operDate) {
		this.operDate = operDate;
	}

}
