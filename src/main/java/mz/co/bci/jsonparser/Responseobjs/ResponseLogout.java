/*
 * Reports a logout result. The constructor sets loggedOut as a Boolean, which may be null.
 * mustAnswerSurvey is a primitive that stays false until setMustAnswerSurvey is called.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseLogout extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 8391585524453578821L;
	private boolean mustAnswerSurvey; 
	private Boolean loggedOut;

	

	public ResponseLogout( Boolean loggedOut) {
		super();
		
		this.loggedOut = loggedOut;
	}

	public Boolean getLoggedOut() {
		return loggedOut;
	}

	public void setLoggedOut(Boolean loggedOut) {
		this.loggedOut = loggedOut;
	}

	public boolean isMustAnswerSurvey() {
		return mustAnswerSurvey;
	}

	public void setMustAnswerSurvey(boolean mustAnswerSurvey) {
		this.mustAnswerSurvey = mustAnswerSurvey;
	}

}
