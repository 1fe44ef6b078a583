/*
 * Serializable holder for one credit card's details: card and linked account numbers, names,
 * dates, situation, product and company code as strings, with the credit limit as BigDecimal. All
 * thirteen fields are set by the constructor and exposed through plain getters and setters, with
 * no parsing or checks.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class CreditCardDetail implements Serializable {

	/**
	 * Same number as in AccountStatement; each class is versioned separately, so sharing the value
	 * links nothing between them.
	 */
	private static final long serialVersionUID = -1714574377668542880L;
	private String cardNum;
	private String baseCur;
	/**
	 * The two name fields are stored independently; neither is derived from the other.
	 */
	private String cardName1;
	private String cardName2;
	/**
	 * Dates, including expirationYM, stay as the strings supplied; nothing checks their format or
	 * their order.
	 */
	private String issueDate;
	private String expirationYM;
	private String situation;
	private String situationDate;
	/**
	 * BigDecimal keeps the limit's exact decimal value and scale; it stays null if the caller
	 * passes null.
	 */
	private BigDecimal creditLimit;
	private String assocCardAccNum;
	private String prodName;
	private String lastUsageDate;
	private String compCode;

	/**
	 * Thirteen positional arguments, twelve of them String; swapping two string arguments still
	 * compiles and silently stores values in the wrong fields, so match this order at every call
	 * site.
	 */
	public CreditCardDetail(String cardNum, String baseCur, String cardName1, String cardName2,
	    String issueDate, String expirationYM, String situation, String situationDate,
	    BigDecimal creditLimit, String assocCardAccNum, String prodName, String lastUsageDate,
	    String compCode) {
		super();
		this.cardNum = cardNum;
		this.baseCur = baseCur;
		this.cardName1 = cardName1;
		this.cardName2 = cardName2;
		this.issueDate = issueDate;
		this.expirationYM = expirationYM;
		this.situation = situation;
		this.situationDate = situationDate;
		this.creditLimit = creditLimit;
		this.assocCardAccNum = assocCardAccNum;
		this.prodName = prodName;
		this.lastUsageDate = lastUsageDate;
		this.compCode = compCode;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getBaseCur() {
		return baseCur;
	}

	public void setBaseCur(String baseCur) {
		this.baseCur = baseCur;
	}

	public String getCardName1() {
		return cardName1;
	}

	public void setCardName1(String cardName1) {
		this.cardName1 = cardName1;
	}

	public String getCardName2() {
		return cardName2;
	}

	public void setCardName2(String cardName2) {
		this.cardName2 = cardName2;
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

	public String getSituation() {
		return situation;
	}

	public void setSituation(String situation) {
		this.situation = situation;
	}

	public String getSituationDate() {
		return situationDate;
	}

	public void setSituationDate(String situationDate) {
		this.situationDate = situationDate;
	}

	public BigDecimal getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(BigDecimal creditLimit) {
		this.creditLimit = creditLimit;
	}

	public String getAssocCardAccNum() {
		return assocCardAccNum;
	}

	public void setAssocCardAccNum(String assocCardAccNum) {
		this.assocCardAccNum = assocCardAccNum;
	}

	public String getProdName() {
		return prodName;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public String getLastUsageDate() {
		return lastUsageDate;
	}

	public void setLastUsageDate(String lastUsageDate) {
		this.lastUsageDate = lastUsageDate;
	}

	public String getCompCode() {
		return compCode;
	}

	public void setCompCode(String compCode) {
		this.compCode = compCode;
	}


}
