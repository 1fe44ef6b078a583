/*
 * Holds a list of VoucherPurchaseEntity values in a serializable ResponseObjects subtype. Because
 * there is no explicit constructor, the list stays null until setVoucherPurchaseEntities is
 * called.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.VoucherPurchaseEntity;

public class ResponseVoucherPurchaseEntity extends ResponseObjects
		implements Serializable {

	private static final long serialVersionUID = -4207073869428919480L;

	private List<VoucherPurchaseEntity> voucherPurchaseEntities;

	/**
	 * @return the voucherPurchaseEntities
	 */
	public List<VoucherPurchaseEntity> getVoucherPurchaseEntities() {
		return voucherPurchaseEntities;
	}

	/**
	 * @param voucherPurchaseEntities the voucherPurchaseEntities to set
	 */
	public void setVoucherPurchaseEntities(
			List<VoucherPurchaseEntity> voucherPurchaseEntities) {
		this.voucherPurchaseEntities = voucherPurchaseEntities;
	}

	/**
	 * The concatenation uses the list's toString, which in turn calls each element's toString; an
	 * unset list prints as null.
	 */
	@Override
	public String toString() {
		return "ResponseVoucherPurchaseEntity [voucherPurchaseEntities="
				+ voucherPurchaseEntities + "]";
	}
	
}
