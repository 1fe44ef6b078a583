/*
 * Holds a client number, a numeric rate, a text message and three flags: forceLogout,
 * refusedToAnswer and reqAgain. The four-argument constructor fills everything except forceLogout
 * and refusedToAnswer, which stay false until their setters run.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestSatisfactionSurvey implements Serializable{
	
	private boolean forceLogout;
	
	private boolean refusedToAnswer;
	
	private long clientNumber;
	
	private int rate;
	
	private String message;
	
	private boolean reqAgain;

	public boolean isForceLogout() {
		return forceLogout;
	}

	public void setForceLogout(boolean forceLogout) {
		this.forceLogout = forceLogout;
	}

	/**
	 * Leaves clientNumber and rate at 0, message null and all three flags false.
	 */
	public RequestSatisfactionSurvey() {
		super();
	}

	/**
	 * @param clientNumber
	 * @param rate
	 * @param message
	 * @param reqAgain
	 */
	public RequestSatisfactionSurvey(long clientNumber, int rate, String message, boolean reqAgain) {
		super();
		this.clientNumber = clientNumber;
		this.rate = rate;
		this.message = message;
		this.reqAgain = reqAgain;
	}
	
	public long getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(long clientNumber) {
		this.clientNumber = clientNumber;
	}

	/**
	 * rate accepts any int; no range is enforced here.
	 */
	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean getReqAgain() {
		return reqAgain;
	}

	public void setReqAgain(boolean reqAgain) {
		this.reqAgain = reqAgain;
	}

	public boolean isRefusedToAnswer() {
		return refusedToAnswer;
	}

	public void setRefusedToAnswer(boolean refusedToAnswer) {
		this.refusedToAnswer = refusedToAnswer;
	}
}
