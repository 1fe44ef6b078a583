/*
 * Holds the details of a savings account as a serializable value object. One constructor sets all
 * thirteen fields, which are then read or replaced through individual accessors. Monetary amounts
 * use BigDecimal, while dates, term length, branch code and interest rate are kept as strings, and
 * two primitive booleans hold flags.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.math.BigDecimal;

public class ResponseSavingAccountDetails extends ResponseObjects implements Serializable {
	
	private static final long serialVersionUID = -5930589280776998790L;
	
	private String accNum;
	private String accName;
	private String brchCod;
	private String brchName;
	private String startDate;
	private String termDate;
	/**
	 * Term length is text, not a number, so callers must parse it before doing arithmetic with it.
	 */
	private String termDays;
	/**
	 * BigDecimal keeps exact decimal values, so 0.10 plus 0.20 gives exactly 0.30, which double
	 * arithmetic does not.
	 */
	private BigDecimal amount;
	private String baseCur;
	/**
	 * The rate is a string, unlike the BigDecimal amounts, so it must be parsed before use in
	 * calculations.
	 */
	private String intRate;
	/**
	 * Primitive booleans can't be null, and the constructor requires both, so they have no unset
	 * state.
	 */
	private boolean interestCap;
	private boolean transferTerm;
	private BigDecimal availAmount;
	
	/**
	 * Thirteen positional arguments include several adjacent Strings, so swapping two of them
	 * still compiles; keep the call order matching this signature.
	 */
	public ResponseSavingAccountDetails(String accNum, String accName, String brchCod, String brchName,
			String startDate, String termDate, String termDays, BigDecimal amount, String baseCur,
			String intRate, boolean interestCap, boolean transferTerm, BigDecimal availAmount) {
		super();
		this.accNum = accNum;
		this.accName = accName;
		this.brchCod = brchCod;
		this.brchName = brchName;
		this.startDate = startDate;
		this.termDate = termDate;
		this.termDays = termDays;
		this.amount = amount;
		this.baseCur = baseCur;
		this.intRate = intRate;
		this.interestCap = interestCap;
		this.transferTerm = transferTerm;
		this.availAmount = availAmount;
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

	public String getBrchCod() {
		return brchCod;
	}

	public void setBrchCod(String brchCod) {
		this.brchCod = brchCod;
	}

	public String getBrchName() {
		return brchName;
	}

	public void setBrchName(String brchName) {
		this.brchName = brchName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getTermDate() {
		return termDate;
	}

	public void setTermDate(String termDate) {
		this.termDate = termDate;
	}

	public String getTermDays() {
		return termDays;
	}

	public void setTermDays(String termDays) {
		this.termDays = termDays;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getBaseCur() {
		return baseCur;
	}

	public void setBaseCur(String baseCur) {
		this.baseCur = baseCur;
	}

	public String getIntRate() {
		return intRate;
	}

	public void setIntRate(String intRate) {
		this.intRate = intRate;
	}

	public boolean isInterestCap() {
		return interestCap;
	}

	public void setInterestCap(boolean interestCap) {
		this.interestCap = interestCap;
	}

	public boolean isTransferTerm() {
		return transferTerm;
	}

	public void setTransferTerm(boolean transferTerm) {
		this.transferTerm = transferTerm;
	}

	public BigDecimal getAvailAmount() {
		return availAmount;
	}

	public void setAvailAmount(BigDecimal availAmount) {
		this.availAmount = availAmount;
	}

}
