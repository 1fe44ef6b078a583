/*
 * Holds prepaid card details as six text fields: entityName, pan, issueDate, nuit and two
 * balances. The constructor sets them all, and each can be read and replaced through its own
 * accessor.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponsePrePaidCardDetails extends ResponseObjects implements Serializable {
	private static final long serialVersionUID = 1L;
	private String entityName;
	private String pan;
	private String issueDate;
	private String nuit;
	/**
	 * Both balances are strings, so any arithmetic or comparison needs them parsed first; nothing
	 * here checks their format.
	 */
	private String availableBalance;
	private String accountBalance;
	/**
	 * Arguments are stored in declaration order with no validation, and a null in any position is
	 * kept as is.
	 */
	public ResponsePrePaidCardDetails(String entityName, String pan, String issueDate, String nuit,
			String availableBalance, String accountBalance) {
		super();
		this.entityName = entityName;
		this.pan = pan;
		this.issueDate = issueDate;
		this.nuit = nuit;
		this.availableBalance = availableBalance;
		this.accountBalance = accountBalance;
	}
	public String getEntityName() {
		return entityName;
	}
	public String getPan() {
		return pan;
	}
	public String getIssueDate() {
		return issueDate;
	}
	public String getNuit() {
		return nuit;
	}
	public String getAvailableBalance() {
		return availableBalance;
	}
	public String getAccountBalance() {
		return accountBalance;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	public void setPan(String pan) {
		this.pan = pan;
	}
	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}
	public void setNuit(String nuit) {
		this.nuit = nuit;
	}
	public void setAvailableBalance(String availableBalance) {
		this.availableBalance = availableBalance;
	}
	public void setAccountBalance(String accountBalance) {
		this.accountBalance = accountBalance;
	}
	/**
	 * Being static, it returns the class constant 1L without needing an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
}
