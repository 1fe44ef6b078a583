/*
 * A secure message made of date, subject, body and respBody strings, all read-only. The date stays
 * as the text received and is not parsed here.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class SecureMessage implements Serializable {

	private static final long serialVersionUID = -1901678797920660351L;
	private String msgDate;
	private String msgSubj;
	private String msgBody;
	private String respBody;

	public String getMsgDate() {
		return msgDate;
	}

	public String getMsgSubj() {
		return msgSubj;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public String getRespBody() {
		return respBody;
	}

}
