/*
 * Carries an entity bank id, an email address and a phone number, each set through its own setter.
 * There are no getters.
 */
package mz.co.bci.jsonparser.RequestObjects.updateData;

import java.io.Serializable;

public class RequestValidate implements Serializable {

	private static final long serialVersionUID = -2027484004995731242L;
	private String entityBankId;
	private String email;
	private String phoneNr;

	public void setEntityBankId(String entityBankId) {
		this.entityBankId = entityBankId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhoneNr(String phoneNr) {
		this.phoneNr = phoneNr;
	}

}
