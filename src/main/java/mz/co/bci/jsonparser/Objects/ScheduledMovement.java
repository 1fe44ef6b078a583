/*
 * Holds one scheduled movement between a debit and a credit account as a mutable bean. It is
 * filled through the nine-argument constructor and can be changed through setters. movType is a
 * primitive int, so it always has a value and never reads as null. endDate and nextDate stay
 * strings, so ordering or comparing them needs parsing outside this class.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class ScheduledMovement implements Serializable {

	private static final long serialVersionUID = -1714574377668542880L;
	
	private int movType; // type of scheduled movement
	private String numRef; // reference number
	private String debAccount; // debit account
	private String credAccount; // credit account
	private BigDecimal amount; // value of this programmed transaction
	private String amountCur; // currency of the amount
	private String endDate; // end of programmed period
	private String nextDate; //  date of next movement to be executed
	private String desc; // description of this scheduled movement
	
	/**
	 * Maps its arguments to fields one to one, in declaration order. debAccount and credAccount
	 * are adjacent Strings, so swapping them compiles and reverses the two accounts without any
	 * error.
	 */
	public ScheduledMovement(int movType, String numRef, String debAccount,
			String credAccount, BigDecimal amount, String amountCur,
			String endDate, String nextDate, String desc) {
		super();
		this.movType = movType;
		this.numRef = numRef;
		this.debAccount = debAccount;
		this.credAccount = credAccount;
		this.amount = amount;
		this.amountCur = amountCur;
		this.endDate = endDate;
		this.nextDate = nextDate;
		this.desc = desc;
	}

	/**
	 * Returns whatever int was passed in. No set of allowed values is enforced here.
	 */
	public int getMovType() {
		return movType;
	}
	public void setMovType(int movType) {
		this.movType = movType;
	}
	public String getNumRef() {
		return numRef;
	}
	public void setNumRef(String numRef) {
		this.numRef = numRef;
	}
	public String getDebAccount() {
		return debAccount;
	}
	public void setDebAccount(String debAccount) {
		this.debAccount = debAccount;
	}
	public String getCredAccount() {
		return credAccount;
	}
	public void setCredAccount(String credAccount) {
		this.credAccount = credAccount;
	}
	public BigDecimal getAmount() {
		return amount;
	}
	/**
	 * Stores the amount as passed. Null, zero and negative values are all accepted, and amountCur
	 * is not updated with it.
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
	public String getAmountCur() {
		return amountCur;
	}
	public void setAmountCur(String amountCur) {
		this.amountCur = amountCur;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	/**
	 * Returned as the raw string. Nothing here moves it forward or keeps it on or before endDate.
	 */
	public String getNextDate() {
		return nextDate;
	}
	public void setNextDate(String nextDate) {
		this.nextDate = nextDate;
	}
	public String getDesc() {
		return desc;
	}
	/**
	 * Replaces the description as given, including with null.
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	
	
}
