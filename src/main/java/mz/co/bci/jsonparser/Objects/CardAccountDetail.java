/*
 * Account linked to a card: its number, name and currency, exposed through getters only. No code
 * in the class sets the fields.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class CardAccountDetail implements Serializable {

	private static final long serialVersionUID = 662451821352685435L;
	private String accNum;
	private String accountName;
	private String accountCur;

	public String getAccNum() {
		return accNum;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountCur() {
		return accountCur;
	}

}
