/*
 * Reports the outcome of a password change as a success flag, optionally with RequiredCredential
 * values and an oprId. The two constructors differ only in whether reqCred2 is filled; the
 * remaining fields are set afterwards through setters.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseChangePassword extends ResponseObjects implements Serializable{
	
	private static final long serialVersionUID = 1973324786330335615L;
	private String oprId;
	private RequiredCredential reqCred;
	private boolean success;
	private RequiredCredential reqCred2;
	
	/**
	 * Only success is set here; oprId, reqCred and reqCred2 all stay null until their setters run.
	 */
	public ResponseChangePassword(boolean success) {
		super();
		this.success = success;
	}
	
	/**
	 * Only success and reqCred2 are stored here; oprId and reqCred stay null until set.
	 */
	public ResponseChangePassword(boolean success, RequiredCredential reqCred2) {
		super();
		this.success = success;
		this.reqCred2 = reqCred2;
	}

	/**
	 * Using the is-prefix for a primitive boolean makes bean introspection see a property named
	 * success.
	 */
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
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

	public RequiredCredential getReqCred() {
		return reqCred;
	}

	public void setReqCred(RequiredCredential reqCred) {
		this.reqCred = reqCred;
	}
}
