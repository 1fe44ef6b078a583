/*
 * Holds a day range (daysFrom, daysTo), an amount range (amountFrom, amountTo) and the intRate
 * paired with them. The class does no range check, and the amounts and the rate are BigDecimal.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class InterestRateOption implements Serializable {

	private static final long serialVersionUID = -1047736323276832879L;
	private int daysFrom;
	private int daysTo;
	private BigDecimal amountFrom;
	private BigDecimal amountTo;
	private BigDecimal intRate;

	public int getDaysFrom() {
		return daysFrom;
	}

	public int getDaysTo() {
		return daysTo;
	}

	public BigDecimal getAmountFrom() {
		return amountFrom;
	}

	public BigDecimal getAmountTo() {
		return amountTo;
	}

	public BigDecimal getIntRate() {
		return intRate;
	}

}
