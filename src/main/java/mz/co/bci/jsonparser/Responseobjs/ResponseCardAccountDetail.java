/*
 * Holds one card account's detail as returned in a response: identifiers, credit limits, balances
 * each paired with a String companion field, a payment option and several dates. The object is
 * filled in one step through the seventeen-argument constructor, then read or changed through
 * plain getters and setters. No field is computed, validated or cross-checked against another.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.math.BigDecimal;

public class ResponseCardAccountDetail extends ResponseObjects implements Serializable{
	
	/**
	 * Keeping this value fixed lets serialized instances still load after compatible field
	 * changes; changing it makes instances serialized earlier fail with InvalidClassException when
	 * read back.
	 */
	private static final long serialVersionUID = -8794105591300112374L;
	private String accNum;
	private String accountName;
	private String currAccNum;
	/**
	 * Amounts are BigDecimal so they keep their exact decimal scale; compare them with compareTo,
	 * because equals also compares scale and treats 1.0 and 1.00 as different.
	 */
	private BigDecimal creditLimit;
	private BigDecimal tempCreditLimit;
	private BigDecimal usedBalance;
	/**
	 * Each of usedBalance, pendOper and availBalance has its own String field with the same name
	 * plus Sig, and each of the pair is set independently, so updating the amount never touches
	 * its companion.
	 */
	private String usedBalanceSig;
	private BigDecimal pendOper;
	private String pendOperSig;
	private BigDecimal availBalance;
	private String availBalanceSig;
	private String paymentOption;
	/**
	 * Dates are stored as raw Strings with no parsing or format check, so any ordering or date
	 * arithmetic must first parse them in the format the producer used.
	 */
	private String lastExtractDate;
	private String lastPaymentDate;
	private BigDecimal lastPaymentValue;
	private BigDecimal minPayment;
	private String nextPaymentDate;

	/**
	 * Arguments are assigned purely by position, and neighbours often share a type: creditLimit,
	 * tempCreditLimit and usedBalance are three adjacent BigDecimals, and lastExtractDate and
	 * lastPaymentDate two adjacent Strings. Swapping any of them still compiles and silently
	 * stores values in the wrong fields, and null is accepted for every argument.
	 */
	public ResponseCardAccountDetail(String accNum, String accountName, String currAccNum, BigDecimal creditLimit,
			BigDecimal tempCreditLimit, BigDecimal usedBalance, String usedBalanceSig, BigDecimal pendOper,
			String pendOperSig, BigDecimal availBalance, String availBalanceSig, String paymentOption,
			String lastExtractDate, String lastPaymentDate, BigDecimal lastPaymentValue, BigDecimal minPayment,
			String nextPaymentDate) {
		super();
		this.accNum = accNum;
		this.accountName = accountName;
		this.currAccNum = currAccNum;
		this.creditLimit = creditLimit;
		this.tempCreditLimit = tempCreditLimit;
		this.usedBalance = usedBalance;
		this.usedBalanceSig = usedBalanceSig;
		this.pendOper = pendOper;
		this.pendOperSig = pendOperSig;
		this.availBalance = availBalance;
		this.availBalanceSig = availBalanceSig;
		this.paymentOption = paymentOption;
		this.lastExtractDate = lastExtractDate;
		this.lastPaymentDate = lastPaymentDate;
		this.lastPaymentValue = lastPaymentValue;
		this.minPayment = minPayment;
		this.nextPaymentDate = nextPaymentDate;
	}

	public String getAccNum() {
		return accNum;
	}

	public void setAccNum(String accNum) {
		this.accNum = accNum;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getCurrAccNum() {
		return currAccNum;
	}

	public void setCurrAccNum(String currAccNum) {
		this.currAccNum = currAccNum;
	}

	public BigDecimal getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(BigDecimal creditLimit) {
		this.creditLimit = creditLimit;
	}

	public BigDecimal getTempCreditLimit() {
		return tempCreditLimit;
	}

	public void setTempCreditLimit(BigDecimal tempCreditLimit) {
		this.tempCreditLimit = tempCreditLimit;
	}

	public BigDecimal getUsedBalance() {
		return usedBalance;
	}

	public void setUsedBalance(BigDecimal usedBalance) {
		this.usedBalance = usedBalance;
	}

	public String getUsedBalanceSig() {
		return usedBalanceSig;
	}

	public void setUsedBalanceSig(String usedBalanceSig) {
		this.usedBalanceSig = usedBalanceSig;
	}

	public BigDecimal getPendOper() {
		return pendOper;
	}

	public void setPendOper(BigDecimal pendOper) {
		this.pendOper = pendOper;
	}

	public String getPendOperSig() {
		return pendOperSig;
	}

	public void setPendOperSig(String pendOperSig) {
		this.pendOperSig = pendOperSig;
	}

	public BigDecimal getAvailBalance() {
		return availBalance;
	}

	public void setAvailBalance(BigDecimal availBalance) {
		this.availBalance = availBalance;
	}

	public String getAvailBalanceSig() {
		return availBalanceSig;
	}

	public void setAvailBalanceSig(String availBalanceSig) {
		this.availBalanceSig = availBalanceSig;
	}

	public String getPaymentOption() {
		return paymentOption;
	}

	public void setPaymentOption(String paymentOption) {
		this.paymentOption = paymentOption;
	}

	public String getLastExtractDate() {
		return lastExtractDate;
	}

	public void setLastExtractDate(String lastExtractDate) {
		this.lastExtractDate = lastExtractDate;
	}

	public String getLastPaymentDate() {
		return lastPaymentDate;
	}

	public void setLastPaymentDate(String lastPaymentDate) {
		this.lastPaymentDate = lastPaymentDate;
	}

	public BigDecimal getLastPaymentValue() {
		return lastPaymentValue;
	}

	public void setLastPaymentValue(BigDecimal lastPaymentValue) {
		this.lastPaymentValue = lastPaymentValue;
	}

	public BigDecimal getMinPayment() {
		return minPayment;
	}

	public void setMinPayment(BigDecimal minPayment) {
		this.minPayment = minPayment;
	}

	public String getNextPaymentDate() {
		return nextPaymentDate;
	}

	public void setNextPaymentDate(String nextPaymentDate) {
		this.nextPaymentDate = nextPaymentDate;
	}

}
