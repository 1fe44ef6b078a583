/*
 * Holds the credential, operation id and phone number for adding a WhatsApp number, plus a channel
 * string with a preset value. No constructor is declared, so the default one leaves filledCred,
 * oprId and phoneNumber null until their setters run.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

/*************************************************************
 * Object to pass in the request of the                      *
 *  Add WhatsApp Number                                      *
 *  fields necessary to do the operation                     *
 *  that will be converted to json                           *
 *                                                           *
 *************************************************************/

public class RequestAddWhatsAppNumber implements Serializable {

	private FilledCredential filledCred;
	private String oprId;
	private String phoneNumber;
	/**
	 * Starts as "MOBILE-Android" for every new instance and only changes if setChannel is called.
	 */
	private String channel = "MOBILE-Android";
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getChannel() {
		return channel;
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
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
}
