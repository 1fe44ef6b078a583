/*
 * Prepaid card detail holding only the pan string, with no setter.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class PrePaidCardDetail implements Serializable {

	private static final long serialVersionUID = 385350937568297722L;
	private String pan;

	public String getPan() {
		return pan;
	}

}
