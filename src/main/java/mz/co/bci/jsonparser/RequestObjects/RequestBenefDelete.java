/*
 * Holds the long benefId of the beneficiary to delete, set by the constructor and replaceable
 * through its setter.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestBenefDelete implements Serializable {

	private static final long serialVersionUID = 6708395269932918672L;
	private long benefId;

	public RequestBenefDelete(long benefId) {
		this.benefId = benefId;
	}

	public long getBenefId() {
		return benefId;
	}

	public void setBenefId(long benefId) {
		this.benefId = benefId;
	}

}
