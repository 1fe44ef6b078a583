/*
 * Response carrying an operation id and two RequiredCredential values. Each is read-only and may
 * be null. Type and message come from ResponseObjects.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseAddWhatsAppNumber extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 1299347130624206465L;
	private String oprId;
	private RequiredCredential reqCred;
	private RequiredCredential reqCred2;

	public String getOprId() {
		return oprId;
	}

	public RequiredCredential getReqCred() {
		return reqCred;
	}

	public RequiredCredential getReqCred2() {
		return reqCred2;
	}

}
