package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

/**
 * Credential the server asks for before an operation is executed. type "1" is a PIN, whose val
 * describes the PIN positions to ask for; "3"/"4" is a one-time code sent by SMS/e-mail.
 */
public class RequiredCredential implements Serializable {

	private static final long serialVersionUID = 11365380887885010L;
	private String type;
	private String key;
	private String val;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public String getVal() {
		return val;
	}

}
