/*
 * Answer to sending a message; it carries only a message number as text, which the class itself
 * never sets.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseSendMessages extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -1356898201534669823L;
	private String msgNum;

	public String getMsgNum() {
		return msgNum;
	}

}
