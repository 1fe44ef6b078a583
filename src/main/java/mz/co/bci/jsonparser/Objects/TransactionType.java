/*
 * Describes one transaction type with a code, name, status string, limit with currency, group, and
 * three boolean flags. All nine values come from the constructor and can be replaced through
 * setters. None of them is validated or linked to another. The boolean getters use the is prefix,
 * so hasProof is read through isHasProof.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class TransactionType implements Serializable{


	private static final long serialVersionUID = -434687660531797470L;
	private String trxCode;
	private String name;
	private String availSysStatus;
	/**
	 * Primitive boolean, so it cannot be null. It holds exactly what the constructor or
	 * setReq2LevelPwd last received.
	 */
	private boolean req2LevelPwd;
	/**
	 * Nullable BigDecimal paired with cur only by convention. Nothing ties the two together, so a
	 * limit with a null currency, or a currency with a null limit, is accepted.
	 */
	private BigDecimal limit;
	private String cur;
	private String trxGroup;
	private boolean reqSign;
	private boolean hasProof;

	public TransactionType(String trxCode, String name, String availSysStatus,
			boolean req2LevelPwd, BigDecimal limit, String cur,
			String trxGroup, boolean reqSign, boolean hasProof) {
		super();
		this.trxCode = trxCode;
		this.name = name;
		this.availSysStatus = availSysStatus;
		this.req2LevelPwd = req2LevelPwd;
		this.limit = limit;
		this.cur = cur;
		this.trxGroup = trxGroup;
		this.reqSign = reqSign;
		this.hasProof = hasProof;
	}

	public String getTrxCode() {
		return trxCode;
	}

	public void setTrxCode(String trxCode) {
		this.trxCode = trxCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvailSysStatus() {
		return availSysStatus;
	}

	public void setAvailSysStatus(String availSysStatus) {
		this.availSysStatus = availSysStatus;
	}

	public boolean isReq2LevelPwd() {
		return req2LevelPwd;
	}

	public void setReq2LevelPwd(boolean req2LevelPwd) {
		this.req2LevelPwd = req2LevelPwd;
	}

	/**
	 * Returns the stored reference. BigDecimal is immutable, so callers cannot alter the limit
	 * through it.
	 */
	public BigDecimal getLimit() {
		return limit;
	}

	public void setLimit(BigDecimal limit) {
		this.limit = limit;
	}

	public String getCur() {
		return cur;
	}

	public void setCur(String cur) {
		this.cur = cur;
	}

	public String getTrxGroup() {
		return trxGroup;
	}

	public void setTrxGroup(String trxGroup) {
		this.trxGroup = trxGroup;
	}

	public boolean isReqSign() {
		return reqSign;
	}

	public void setReqSign(boolean reqSign) {
		this.reqSign = reqSign;
	}

	/**
	 * Named with the is prefix plus the field name, so bean tools expose the property as hasProof.
	 */
	public boolean isHasProof() {
		return hasProof;
	}

	public void setHasProof(boolean hasProof) {
		this.hasProof = hasProof;
	}

	@Override
	public String toString() {
		// Prints all nine fields in declaration order. For example, a type with limit 500 and
		// reqSign true prints limit=500 and reqSign=true, and a null limit prints limit=null.
		return "TransactionType [trxCode=" + trxCode + ", name=" + name
				+ ", availSysStatus=" + availSysStatus + ", req2LevelPwd="
				+ req2LevelPwd + ", limit=" + limit + ", cur=" + cur
				+ ", trxGroup=" + trxGroup + ", reqSign=" + reqSign
				+ ", hasProof=" + hasProof + "]";
	}
	
	
	
	
}
