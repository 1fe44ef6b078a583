/*
 * Holds the values of a voucher-purchase request as a serializable bean. The twelve-argument
 * constructor fills every field, the getters and setters read or replace single values, and
 * toString prints them all. Amounts, ids and phone values are all kept as text, so nothing here
 * parses or validates them.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestVoucherPurchase implements Serializable {

	/**
	 * Fixed serialization version. Changing it makes previously serialized instances fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -2190658044853199636L;

	private String oprId;

	private FilledCredential filledCred;

	private String debAccount;

	private String dealerId;

	private String voucherId;

	private String voucherRef;

	private String value;

	private String currency;
	
	/**
	 * phoneNumber and phone are separate fields set from separate arguments, and nothing links or
	 * compares them.
	 */
	private String phoneNumber;

	private String phone;

	/**
	 * additionalField and additionalValue are stored side by side exactly as given, with no check
	 * that they belong together.
	 */
	private String additionalField;
	
	
	private String additionalValue;

	/**
	 * This is the only constructor, so all twelve values must be supplied, nulls included. Every
	 * argument after filledCred is a String, so argument order alone decides which field each
	 * value lands in.
	 */
	public RequestVoucherPurchase(String oprId, FilledCredential filledCred,
			String debAccount, String dealerId, String voucherId,
			String voucherRef, String value, String currency, String phoneNumber, String phone, String additionalField, String additionalValue) {
		super();
		this.oprId = oprId;
		this.filledCred = filledCred;
		this.debAccount = debAccount;
		this.dealerId = dealerId;
		this.voucherId = voucherId;
		this.voucherRef = voucherRef;
		this.value = value;
		this.currency = currency;
		this.phoneNumber = phoneNumber;
		this.phone = phone;
		this.additionalField = additionalField;
		this.additionalValue = additionalValue;
	}

	public String getOprId() {
		return oprId;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

	public FilledCredential getFilledCred() {
		return filledCred;
	}

	public void setFilledCred(FilledCredential filledCred) {
		this.filledCred = filledCred;
	}

	public String getDebAccount() {
		return debAccount;
	}

	public void setDebAccount(String debAccount) {
		this.debAccount = debAccount;
	}

	public String getDealerId() {
		return dealerId;
	}

	public void setDealerId(String dealerId) {
		this.dealerId = dealerId;
	}

	public String getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(String voucherId) {
		this.voucherId = voucherId;
	}

	public String getVoucherRef() {
		return voucherRef;
	}

	public void setVoucherRef(String voucherRef) {
		this.voucherRef = voucherRef;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getAdditionalField() {
		return additionalField;
	}

	public void setAdditionalField(String additionalField) {
		this.additionalField = additionalField;
	}

	public String getAdditionalValue() {
		return additionalValue;
	}

	public void setAdditionalValue(String additionalValue) {
		this.additionalValue = additionalValue;
	}

	/**
	 * Joins every field as name=value in declaration order. A null field prints as "null" and
	 * filledCred prints through its own toString, so a bean built with all nulls yields
	 * "RequestVoucherPurchase [oprId=null, filledCred=null, ...]".
	 */
	@Override
	public String toString() {
		return "RequestVoucherPurchase [oprId=" + oprId + ", filledCred="
				+ filledCred + ", debAccount=" + debAccount + ", dealerId="
				+ dealerId + ", voucherId=" + voucherId + ", voucherRef="
				+ voucherRef + ", value=" + value + ", currency=" + currency
				+ ", phoneNumber=" + phoneNumber + ", phone=" + phone
				+ ", additionalField=" + additionalField + ", additionalValue="
				+ additionalValue + "]";
	}

	

}
