/*
 * A list of vouchers that can be read and replaced; setVouchers stores the given list as it is,
 * and getVouchers returns that same list, null until set.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.Voucher;

public class ResponseVoucher extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 1928459918439471510L;
	private List<Voucher> vouchers;

	public List<Voucher> getVouchers() {
		return vouchers;
	}

	public void setVouchers(List<Voucher> vouchers) {
		this.vouchers = vouchers;
	}

}
