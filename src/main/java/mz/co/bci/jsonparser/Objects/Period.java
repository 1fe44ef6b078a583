/*
 * A period a TV package can be paid for, as listed by Package.getPeriodList, with an id, a
 * description, a double amount and a currency.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class Period implements Serializable {

	private static final long serialVersionUID = 1725573371521371768L;
	private int id;
	private String description;
	private double amount;
	private String currency;

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public double getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

}
