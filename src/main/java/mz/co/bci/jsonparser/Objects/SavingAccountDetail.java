/*
 * A savings account: number, name, a BigDecimal amount in baseCur, and intRate. The rate is kept
 * as a string, unlike the amount, so it must be parsed before any calculation.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class SavingAccountDetail implements Serializable {

	private static final long serialVersionUID = 2302934435288869639L;
	private String accNum;
	private String accName;
	private BigDecimal amount;
	private String baseCur;
	private String intRate;

	public String getAccNum() {
		return accNum;
	}

	public String getAccName() {
		return accName;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getBaseCur() {
		return baseCur;
	}

	public String getIntRate() {
		return intRate;
	}

}
