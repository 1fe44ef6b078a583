/*
 * Serializable holder for one account-statement line: strings for the dates, document and
 * operation numbers, description, signs and currency, and BigDecimal values for the movement
 * amount and the balance after it. The constructor sets all ten fields in one call, and each field
 * has a plain getter and setter; nothing is parsed, validated or derived.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class AccountStatement implements Serializable{


	/**
	 * Serialization version; changing it makes streams written with the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -1714574377668542880L;
	private String 		movDate;
	private String		docNum;
	private String desc;
	/**
	 * Amount and amountSign are separate fields and nothing here combines them, so the signed
	 * value needs both.
	 */
	private BigDecimal	amount;
	private String		amountSign;
	private String		amountCur;
	private BigDecimal	balAfter;
	private String		balAferSign;
	private String		valueDate;
	private String    operNum;


	/**
	 * Arguments are positional and most are String, so swapping two of them still compiles; keep
	 * call sites in this order.
	 */
	public AccountStatement(String movDate, String docNum, String desc, BigDecimal amount, String amountSign,
			String amountCur, BigDecimal balAfter, String balAferSign, String valueDate,String operNum ) {
		super();
		this.movDate = movDate;
		this.docNum = docNum;
		this.desc = desc;
		this.amount = amount;
		this.amountSign = amountSign;
		this.amountCur = amountCur;
		this.balAfter = balAfter;
		this.balAferSign = balAferSign;
		this.valueDate = valueDate;
		this.operNum = operNum;
	}
	public String getMovDate() {
		return movDate;
	}
	public void setMovDate(String movDate) {
		this.movDate = movDate;
	}
	public String getDocNum() {
		return docNum;
	}
	public void setDocNum(String docNum) {
		this.docNum = docNum;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public BigDecimal getAmount() {
		return amount;
	}
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
	public String getAmountSign() {
		return amountSign;
	}
	public void setAmountSign(String amountSign) {
		this.amountSign = amountSign;
	}
	public String getAmountCur() {
		return amountCur;
	}
	public void setAmountCur(String amountCur) {
		this.amountCur = amountCur;
	}
	public BigDecimal getBalAfter() {
		return balAfter;
	}
	public void setBalAfter(BigDecimal balAfter) {
		this.balAfter = balAfter;
	}
	public String getBalAferSign() {
		return balAferSign;
	}
	public void setBalAferSign(String balAferSign) {
		this.balAferSign = balAferSign;
	}
	public String getValueDate() {
		return valueDate;
	}
	public void setValueDate(String valueDate) {
		this.valueDate = valueDate;
	}

	public String getOperNum() {
		return operNum;
	}

	public void setOperNum(String operNum) {
		this.operNum = operNum;
	}

}
