/*
 * Serializable holder for one current account: number, name, base currency, and two amounts,
 * balance and available, each with its own sign string. The constructor sets all seven fields;
 * getters and setters read and replace them without validation.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class CurrentAccountDetail implements Serializable {


	private static final long serialVersionUID = -1714574377668542880L;
	private String accNum;
	private String accName;
	/**
	 * Each BigDecimal amount has a sign field next to it and this class never combines the two, so
	 * reading a signed value means reading both fields.
	 */
	private BigDecimal balAmount;
	private String balSign;
	private BigDecimal availAmount;
	private String availSign;
	private String baseCur;

	/**
	 * Parameter order pairs each amount with its sign: balAmount then balSign, availAmount then
	 * availSign.
	 */
	public CurrentAccountDetail(String accNum, String accName, BigDecimal balAmount, String balSign,
			BigDecimal availAmount, String availSign, String baseCur) {
		super();
		this.accNum = accNum;
		this.accName = accName;
		this.balAmount = balAmount;
		this.balSign = balSign;
		this.availAmount = availAmount;
		this.availSign = availSign;
		this.baseCur = baseCur;
	}

	public String getAccNum() {
		return accNum;
	}

	public void setAccNum(String accNum) {
		this.accNum = accNum;
	}

	public String getAccName() {
		return accName;
	}

	public void setAccName(String accName) {
		this.accName = accName;
	}

	public BigDecimal getBalAmount() {
		return balAmount;
	}

	public void setBalAmount(BigDecimal balAmount) {
		this.balAmount = balAmount;
	}

	public String getBalSign() {
		return balSign;
	}

	public void setBalSign(String balSign) {
		this.balSign = balSign;
	}

	public BigDecimal getAvailAmount() {
		return availAmount;
	}

	public void setAvailAmount(BigDecimal availAmount) {
		this.availAmount = availAmount;
	}

	public String getAvailSign() {
		return availSign;
	}

	public void setAvailSign(String availSign) {
		this.availSign = availSign;
	}

	public String getBaseCur() {
		return baseCur;
	}

	public void setBaseCur(String baseCur) {
		this.baseCur = baseCur;
	}

}
