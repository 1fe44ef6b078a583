/*
 * Holds one prepaid card statement line: date, amount, currency and description. Several accessor
 * names differ from the field names. getDateTimeMovement reads trxDate, getAmountValue reads
 * amount, and getDescr reads description. Bean-style tools that work from getter names see those
 * property names, not the field names.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrePaidCardStatement implements Serializable {

	private static final long serialVersionUID = -1714574377668542880L;
	private String trxDate;
	private BigDecimal amount;
	private String currency;
	private String description;
	
	/**
	 * Takes its arguments in field order. The date stays a String, so the format is whatever the
	 * caller supplies.
	 */
	public PrePaidCardStatement(String trxDate, BigDecimal amount,
			String currency, String description) {
		super();
		this.trxDate = trxDate;
		this.amount = amount;
		this.currency = currency;
		this.description = description;
	}

	public String getDateTimeMovement() {
		return trxDate;
	}

	public void setDateTimeMovement(String dateTimeMovement) {
		this.trxDate = dateTimeMovement;
	}

	public BigDecimal getAmountValue() {
		return amount;
	}

	/**
	 * Replaces the amount as given, with null and negative values accepted.
	 */
	public void setAmountValue(BigDecimal amountValue) {
		this.amount = amountValue;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDescr() {
		return description;
	}

	public void setDescr(String descr) {
		this.description = descr;
	}
	
}
