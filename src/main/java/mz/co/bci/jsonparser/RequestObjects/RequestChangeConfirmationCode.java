/*
 * Holds the old and new confirmation keys for a change of confirmation key, along with the
 * credential and operation id of the request.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

/*************************************************************
 * Object that will encapsulate the Request                  *
 *  change confirmation Key                                  *
 *    operation                                              *
 *  fields necessary to do the operation                     *
 *  that will be converted to json                           *
 *                                                           *
 *************************************************************/

public class RequestChangeConfirmationCode implements Serializable{

	private static final long serialVersionUID = -8231116018998053953L;
	
	private FilledCredential filledCred;
	private String oprId;
	private String newConfKey;
	private String oldConfKey;
	
	/**
	 * Sets only the two keys. filledCred and oprId stay null until setFilledCred and setOprId are
	 * called, so a caller wanting them present must set them afterwards.
	 */
	public RequestChangeConfirmationCode(String newConfKey, String oldConfKey){
		super();
		this.newConfKey = newConfKey;
		this.oldConfKey = oldConfKey;
	}
	
	/**
	 * Returns newConfKey, the value given to the constructor or to setNewConfKey.
	 */
	public String getnNewConfKey() {
		return newConfKey;
	}
	
	public void setNewConfKey(String newConfKey) {
		this.newConfKey = newConfKey;
	}
	
	public String getOldConfKey() {
		return oldConfKey;
	}
	
	public void setOldConfKey(String oldConfKey) {
		this.oldConfKey = oldConfKey;
	}

	public String getOprId() {
		return oprId;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

	public FilledCredential getFilledCred() {
		return filledCred;
	}

	public void setFilledCred(FilledCredential filledCred) {
		this.filledCred = filledCred;
	}
		
}
