/*
 * Holds two boolean flags, answered and loggedOut, which are both false on a new instance until
 * their setters are called. Unlike most response classes here, it does not extend ResponseObjects.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseSatisfactionSurvey implements Serializable {

	private boolean answered;
	private boolean loggedOut;
	
	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	public boolean isLoggedOut() {
		return loggedOut;
	}

	public void setLoggedOut(boolean loggedOut) {
		this.loggedOut = loggedOut;
	}

}
