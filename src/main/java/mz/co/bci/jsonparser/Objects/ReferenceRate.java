/*
 * Reference rate: a currency, a description and a BigDecimal tax value.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReferenceRate implements Serializable {

	private static final long serialVersionUID = 767693610966776633L;
	private String curr;
	private String desc;
	private BigDecimal tax;

	/**
	 * Takes desc before curr, the reverse of the field order. Both are strings, so swapped
	 * arguments still compile.
	 */
	public ReferenceRate(String desc, String curr, BigDecimal tax) {
		super();
		this.curr = curr;
		this.desc = desc;
		this.tax = tax;
	}

	public String getCurr() {
		return curr;
	}

	public String getDesc() {
		return desc;
	}

	public BigDecimal getTax() {
		return tax;
	}

}
