/*
 * Wraps a list of MobileWallet entries. The field has no initial value and no constructor sets it,
 * so getMobileWallets returns null until setMobileWallets is called.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.MobileWallet;

public class ResponseMobileWalletEntityList extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 2781259414627051038L;
	private List<MobileWallet> mobileWallets;

	public List<MobileWallet> getMobileWallets() {
		return mobileWallets;
	}

	public void setMobileWallets(List<MobileWallet> mobileWallets) {
		this.mobileWallets = mobileWallets;
	}

}
