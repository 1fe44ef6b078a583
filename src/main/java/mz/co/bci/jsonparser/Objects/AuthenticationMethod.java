package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

/**
 * A channel a one-time code can be sent through. Its type is the credential type code the code is
 * asked for with: 3 for SMS, 4 for e-mail.
 */
public class AuthenticationMethod implements Serializable {

	private static final long serialVersionUID = -734207638227815945L;
	private int type;

	private static final int SMS_TYPE = 3;
	private static final int EMAIL_TYPE = 4;

	private AuthenticationMethod(int type) {
		super();
		this.type = type;
	}

	public static AuthenticationMethod getSMSInstance() {
		return new AuthenticationMethod(SMS_TYPE);
	}

	public static AuthenticationMethod getEmailInstance() {
		return new AuthenticationMethod(EMAIL_TYPE);
	}

	public int getType() {
		return type;
	}

}
