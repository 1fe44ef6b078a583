/*
 * Carries one card PAN for a prepaid card details request. It is fixed in the constructor.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestPrePaidCardDetails implements Serializable {

	private static final long serialVersionUID = -1873052064825318810L;
	private String pan;

	public RequestPrePaidCardDetails(String pan) {
		super();
		this.pan = pan;
	}

}
