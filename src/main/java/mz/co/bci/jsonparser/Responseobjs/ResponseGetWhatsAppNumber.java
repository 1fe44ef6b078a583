/*
 * Response with one phone number String. It is null unless set.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseGetWhatsAppNumber extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -979104182698788905L;
	private String phoneNumber;

	public String getPhoneNumber() {
		return phoneNumber;
	}

}
