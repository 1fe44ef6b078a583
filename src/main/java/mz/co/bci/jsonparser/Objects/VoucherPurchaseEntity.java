package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.util.List;

/**
 * A voucher seller with its vouchers. Two entities are equal when their id is equal, which is how
 * VoucherEntitiesData finds one by id.
 */
public class VoucherPurchaseEntity implements Serializable {

	private static final long serialVersionUID = -738598834145137591L;
	private int id;
	private String description;
	private boolean pinLess;
	private List<Voucher> vouchers;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isPinLess() {
		return pinLess;
	}

	public List<Voucher> getVouchers() {
		return vouchers;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof VoucherPurchaseEntity)) return false;
		return id == ((VoucherPurchaseEntity) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

}
