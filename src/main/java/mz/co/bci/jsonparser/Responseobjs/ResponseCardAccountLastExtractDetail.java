/*
 * Carries the figures of one card account extract: its date, a limit date, the balance, the
 * minimum payment and the value paid. It is filled once through the constructor and exposed
 * through getters and setters, with no checks and no derived values.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.math.BigDecimal;

public class ResponseCardAccountLastExtractDetail extends ResponseObjects implements Serializable{
	
	private static final long serialVersionUID = -5930589280776998790L;
	
	private String extractDate;
	private String limitDate;
	private BigDecimal balance;
	private BigDecimal minPayment;
	private BigDecimal valuePayed;
	
	/**
	 * The three BigDecimal parameters are positional and share a type, so passing balance and
	 * minPayment in swapped order compiles without complaint; both dates remain unparsed Strings.
	 */
	public ResponseCardAccountLastExtractDetail(String extractDate, String limitDate, BigDecimal balance,
			BigDecimal minPayment, BigDecimal valuePayed) {
		super();
		this.extractDate = extractDate;
		this.limitDate = limitDate;
		this.balance = balance;
		this.minPayment = minPayment;
		this.valuePayed = valuePayed;
	}
	
	public String getExtractDate() {
		return extractDate;
	}
	public void setExtractDate(String extractDate) {
		this.extractDate = extractDate;
	}
	public String getLimitDate() {
		return limitDate;
	}
	public void setLimitDate(String limitDate) {
		this.limitDate = limitDate;
	}
	public BigDecimal getBalance() {
		return balance;
	}
	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}
	public BigDecimal getMinPayment() {
		return minPayment;
	}
	public void setMinPayment(BigDecimal minPayment) {
		this.minPayment = minPayment;
	}
	public BigDecimal getValuePayed() {
		return valuePayed;
	}
	public void setValuePayed(BigDecimal valuePayed) {
		this.valuePayed = valuePayed;
	}
	
	

}
