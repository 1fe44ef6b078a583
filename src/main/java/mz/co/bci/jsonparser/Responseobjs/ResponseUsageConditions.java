/*
 * Wraps a single usage-conditions string in a serializable ResponseObjects subtype. The value is
 * set through the constructor and can later be replaced through the setter.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseUsageConditions extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -5930589280776998790L;

	private String usageConditions;

	/**
	 * @param usageConditions
	 */
	public ResponseUsageConditions(String usageConditions) {
		// Java inserts an implicit super() call here.
		this.usageConditions = usageConditions;
	}

	/**
	 * @return the usageConditions
	 */
	public String getUsageConditions() {
		return usageConditions;
	}

	/**
	 * @param usageConditions the usageConditions to set
	 */
	public void setUsageConditions(String usageConditions) {
		this.usageConditions = usageConditions;
	}

}
