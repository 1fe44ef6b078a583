/*
 * Serializable holder pairing an identifier and a date string with two BigDecimal balances,
 * balActual and balBefore, set together by the constructor and afterwards changed only through
 * setters.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class CreditCardExtract implements Serializable {

	private static final long serialVersionUID = -7651193325623908878L;
	private String num;
	private String date;
	private BigDecimal balActual;
	private BigDecimal balBefore;

	/**
	 * Both balances are stored exactly as given; no difference between them is computed or checked
	 * here.
	 */
	public CreditCardExtract(String num, String date, BigDecimal balActual, BigDecimal balBefore) {
		super();
		this.num = num;
		this.date = date;
		this.balActual = balActual;
		this.balBefore = balBefore;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public BigDecimal getBalActual() {
		return balActual;
	}

	public void setBalActual(BigDecimal balActual) {
		this.balActual = balActual;
	}

	public BigDecimal getBalBefore() {
		return balBefore;
	}

	public void setBalBefore(BigDecimal balBefore) {
		this.balBefore = balBefore;
	}

}
