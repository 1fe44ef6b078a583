package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

/**
 * Can be built empty and filled through setters, or filled in one step through the eleven-argument
 * constructor.
 */
public class ResponseTVPayment extends ResponseObjects implements Serializable {

	/**
	 * Changing this value makes instances written with 1L fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String oprId;
	private String status;
	private String logId;
	private RequiredCredential reqCred;
	private RequiredCredential reqCred2;
	private String operDate;
	/**
	 * Separate from oprId; the two are stored and returned independently.
	 */
	private String operId;
	/**
	 * An int, unlike the long operation numbers in sibling responses, so values above
	 * 2,147,483,647 cannot be held here.
	 */
	private int operNum;
	private String reference;
	private String costAmount;
	private String costCur;

	/**
	 * Leaves every reference field null and operNum at 0, so callers using this form must set
	 * every field they later read.
	 */
	public ResponseTVPayment() {

	}

	/**
	 * @param oprId
	 * @param status
	 * @param logId
	 * @param reqCred
	 * @param reqCred2
	 * @param operDate
	 * @param operId
	 * @param operNum
	 * @param reference
	 * @param costAmount
	 * @param costCur
	 */
	public ResponseTVPayment(String oprId, String status, String logId, RequiredCredential reqCred,
			RequiredCredential reqCred2, String operDate, String operId, int operNum, String reference,
			String costAmount, String costCur) {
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

	/**
	 * @return the operId
	 */
	public String getOperId() {
		return operId;
	}

	/**
	 * @param operId the operId to set
	 */
	public void setOperId(String operId) {
		this.operId = operId;
	}

	/**
	 * @return the operNum
	 */
	public int getOperNum() {
		return operNum;
	}

	/**
	 * @param operNum the operNum to set
	 */
	public void setOperNum(int operNum) {
		this.operNum = operNum;
	}

	/**
	 * @return the reference
	 */
	public String getReference() {
		return reference;
	}

	/**
	 * @param reference the reference to set
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}

	/**
	 * @return the costAmount
	 */
	public String getCostAmount() {
		return costAmount;
	}

	/**
	 * @param costAmount the costAmount to set
	 */
	public void setCostAmount(String costAmount) {
		this.costAmount = costAmount;
	}

	/**
	 * @return the costCur
	 */
	public String getCostCur() {
		return costCur;
	}

	/**
	 * @param costCur the costCur to set
	 */
	public void setCostCur(String costCur) {
		this.costCur = costCur;
	}

	/**
	 * @return the serialVersionUID
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
