/*
 * Carries the beneficiary id, account number, NIB, type, name and description for editing a
 * beneficiary. The constructor sets all of them together, and each is replaceable through its
 * setter.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestBenefEdit implements Serializable {

	private static final long serialVersionUID = 6708395269932918672L;
	private long benefId;
	/**
	 * Stored as a long, so any leading zeros of an account number are not kept, and the value
	 * defaults to 0 rather than null.
	 */
	private long accNum;
	private String nib;
	private String type;
	private String name;
	private String desc;

	public RequestBenefEdit(long benefId, long accNum, String nib, String type,
			String name, String desc) {
		this.benefId = benefId;
		this.accNum = accNum;
		this.nib = nib;
		this.type = type;
		this.name = name;
		this.desc = desc;
	}

	public long getBenefId() {
		return benefId;
	}

	public void setBenefId(long benefId) {
		this.benefId = benefId;
	}

	public long getAccNum() {
		return accNum;
	}

	public void setAccNum(long accNum) {
		this.accNum = accNum;
	}

	public String getNib() {
		return nib;
	}

	public void setNib(String nib) {
		this.nib = nib;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
