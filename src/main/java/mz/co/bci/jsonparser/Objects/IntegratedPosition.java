/*
 * Serializable holder for one position: a name, an amount with its sign and currency, and that
 * amount in local currency. Its natural ordering uses only the local-currency amount, so sorting
 * positions ignores name, sign and currency.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

public class IntegratedPosition implements Serializable,Comparable<IntegratedPosition>{

	private static final long serialVersionUID = -7150032367880953397L;
	private String name;
	private BigDecimal amountValue;
	private String amountValueSign;
	private String amountValueCur;
	private BigDecimal amountValueLocalCurrency;

	public IntegratedPosition(String name, BigDecimal amountValue, String amountValueSign,
	    String amountValueCur, BigDecimal amountValueLocalCurrency) {
		super();
		this.name = name;
		this.amountValue = amountValue;
		this.amountValueSign = amountValueSign;
		this.amountValueCur = amountValueCur;
		this.amountValueLocalCurrency = amountValueLocalCurrency;
	}

	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public BigDecimal getAmountValue() {
		return amountValue;
	}

	public void setAmountValue(BigDecimal amountValue) {
		this.amountValue = amountValue;
	}

	public String getAmountValueSign() {
		return amountValueSign;
	}

	public void setAmountValueSign(String amountValueSign) {
		this.amountValueSign = amountValueSign;
	}

	public String getAmountValueCur() {
		return amountValueCur;
	}

	public void setAmountValueCur(String amountValueCur) {
		this.amountValueCur = amountValueCur;
	}

	public BigDecimal getAmountValueLocalCurrency() {
		return amountValueLocalCurrency;
	}

	public void setAmountValueLocalCurrency(BigDecimal amountValueLocalCurrency) {
		this.amountValueLocalCurrency = amountValueLocalCurrency;
	}

	// Larger local-currency amounts sort first
	@Override
	public int compareTo(IntegratedPosition position) {
		// Both this and the other position need a non-null local-currency amount, or subtract
		// throws NullPointerException.
		BigDecimal target =position.getAmountValueLocalCurrency();
		// Precision 2 rounds the difference to two significant digits, and only its sign is used;
		// for example 150.25 minus 100 gives 50.25, which rounds to 50, is positive, and returns
		// -1.
		MathContext mc =new MathContext(2);
		BigDecimal result= this.amountValueLocalCurrency.subtract(target,mc);
		if(result.doubleValue()>0.0){
			return -1;
		}
		if(result.doubleValue()<0.0){
			return 1;
		}
		// Numerically equal amounts with different scales, such as 1.0 and 1.00, give a zero
		// difference and return 0.
		return 0;
	}

}
