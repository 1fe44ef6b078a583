/*
 * Carries a message subject and body, both set once in the constructor. There is no setter or
 * getter.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestSendMessages implements Serializable {

	private static final long serialVersionUID = 2145379978809798228L;
	private String msgSubj;
	private String msgBody;

	public RequestSendMessages(String msgSubj, String msgBody) {
		super();
		this.msgSubj = msgSubj;
		this.msgBody = msgBody;
	}

}
