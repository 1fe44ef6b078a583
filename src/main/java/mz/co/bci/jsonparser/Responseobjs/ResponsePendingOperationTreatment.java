/*
 * Holds the result of acting on a pending operation: a status string, a numeric log id, two
 * RequiredCredential objects and an operation id. The constructor sets all five fields together,
 * and plain accessors then read or replace them one at a time.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponsePendingOperationTreatment extends ResponseObjects implements Serializable{

	private static final long serialVersionUID = 7049386692729360538L;
	
	private String operStatus;	
	/**
	 * A primitive long here, whereas the authorisation and payment responses keep logId as a
	 * String. It can't be null, and values aren't interchangeable between them without conversion.
	 */
	private long logId;
	private RequiredCredential reqCred;
	private RequiredCredential reqCred2;
	private String oprId;
	
	public ResponsePendingOperationTreatment(String operStatus, long logId, RequiredCredential reqCred,
			RequiredCredential reqCred2, String oprId) {
		super();
		this.operStatus = operStatus;
		this.logId = logId;
		this.reqCred = reqCred;
		this.reqCred2 = reqCred2;
		this.oprId = oprId;
	}

	public String getOperStatus() {
		return operStatus;
	}

	public void setOperStatus(String operStatus) {
		this.operStatus = operStatus;
	}

	public long getLogId() {
		return logId;
	}

	public void setLogId(long logId) {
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

	public String getOprId() {
		return oprId;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

	
}
