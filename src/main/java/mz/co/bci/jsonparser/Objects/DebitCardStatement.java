/*
 * One movement of a debit card statement. The amount is a BigDecimal, so it keeps exact decimal
 * digits, while the date and time stay as the text received and are not parsed here.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class DebitCardStatement implements Serializable {

	private static final long serialVersionUID = 624053950784587646L;
	private String dateTimeMovement;
	private String descr;
	private String location;
	private BigDecimal amountValue;
	private String currency;

	public String getDateTimeMovement() {
		return dateTimeMovement;
	}

	public String getDescr() {
		return descr;
	}

	public String getLocation() {
		return location;
	}

	public BigDecimal getAmountValue() {
		return amountValue;
	}

	public String getCurrency() {
		return currency;
	}

}
