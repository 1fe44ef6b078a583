/*
 * Holds the state of a commodity exchange subscription response: identifiers, status, two
 * RequiredCredential slots, date, entity, nuit and a subscribed flag. There is no explicit
 * constructor, so every field starts at its Java default (null, or false for the flag) until a
 * setter runs.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseSubscribeCommodityExchange extends ResponseObjects implements
		Serializable {

	/**
	 * Serialization version identifier set to 1L; bump it when the field layout changes
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String oprId;
	private String status;
	private String logId;
	private RequiredCredential reqCred;
	private RequiredCredential reqCred2;
	private String operDate;
	private String entity;
	private String nuit;
	/**
	 * Exposed through isSubscribed/setSubscribed, so bean tools see a boolean property named
	 * subscribed, not isSubscribed.
	 */
	private boolean isSubscribed;
	
	
	

	public boolean isSubscribed() {
		return isSubscribed;
	}

	public void setSubscribed(boolean isSubscribed) {
		this.isSubscribed = isSubscribed;
	}

	public String getOprId() {
		return oprId;
	}

	public String getNuit() {
		return nuit;
	}

	public void setNuit(String nuit) {
		this.nuit = nuit;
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

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

}
