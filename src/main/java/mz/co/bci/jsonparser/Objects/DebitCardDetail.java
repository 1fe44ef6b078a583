/*
 * Serializable holder for one debit card: card number, one name, the linked current account
 * number, issue and expiry dates and product name, all as strings. The constructor fills all six
 * fields, and plain getters and setters follow.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class DebitCardDetail implements Serializable {

	private static final long serialVersionUID = -1714574377668542880L;
	private String cardNum;
	private String cardName1;
	/**
	 * Links the card to an account only by its number; no CurrentAccountDetail object is
	 * referenced.
	 */
	private String currAccNum;
	private String issueDate;
	private String expirationYM;
	private String prodName;

	/**
	 * All six parameters are String, so the compiler cannot catch swapped arguments; keep this
	 * order.
	 */
	public DebitCardDetail(String cardNum, String cardName1, String currAccNum, String issueDate,
	    String expirationYM, String prodName) {
		super();
		this.cardNum = cardNum;
		this.cardName1 = cardName1;
		this.currAccNum = currAccNum;
		this.issueDate = issueDate;
		this.expirationYM = expirationYM;
		this.prodName = prodName;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getCardName1() {
		return cardName1;
	}

	public void setCardName1(String cardName1) {
		this.cardName1 = cardName1;
	}

	public String getCurrAccNum() {
		return currAccNum;
	}

	public void setCurrAccNum(String currAccNum) {
		this.currAccNum = currAccNum;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getExpirationYM() {
		return expirationYM;
	}

	public void setExpirationYM(String expirationYM) {
		this.expirationYM = expirationYM;
	}

	public String getProdName() {
		return prodName;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}


}
