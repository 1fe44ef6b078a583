/*
 * A voucher with an id, a dealer, a description, an amount and currency, a reference, an input
 * field with a maximum size and regularExpression, and a phone. Setters exist only for the id,
 * description, amount, reference and field, so those can change after the voucher is built.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

/**
 * A voucher of a purchase entity. Two vouchers are equal when their voucherId is equal, which is how
 * VouchersData finds one by id.
 */
public class Voucher implements Serializable {

	private static final long serialVersionUID = -1723443419732037884L;
	private long voucherId;
	private int dealerId;
	private String description;
	private double amount;
	private String currency;
	private String reference;
	private String field;
	private int fieldMaxSize;
	private String regularExpression;
	private String phone;

	public long getVoucherId() {
		return voucherId;
	}

	/**
	 * Changing the id changes both equality and the hash code. Set it before the voucher goes into
	 * a hash set or map, never while it is inside one.
	 */
	public void setVoucherId(long voucherId) {
		this.voucherId = voucherId;
	}

	public int getDealerId() {
		return dealerId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public int getFieldMaxSize() {
		return fieldMaxSize;
	}

	public String getRegularExpression() {
		return regularExpression;
	}

	public String getPhone() {
		return phone;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Voucher)) return false;
		return voucherId == ((Voucher) o).voucherId;
	}

	@Override
	public int hashCode() {
		// Hashes the same long that equals compares, so equal vouchers always share a hash code.
		return Long.hashCode(voucherId);
	}

}
