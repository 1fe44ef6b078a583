/*
 * Request that identifies one operation by its date and log id, both kept as unchecked text.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestOperationDetail implements Serializable{
	private static final long serialVersionUID = -802555402865403791L;

	private String operDate, logId;

	/**
	 * @param operDate
	 * @param logId
	 */
	public RequestOperationDetail(String operDate, String logId) {
		// The argument order is date first, then log id. Both are Strings, so swapping them
		// compiles without any error.
		super();
		this.operDate = operDate;
		this.logId = logId;
	}

	public String getOperDate() {
		return operDate;
	}

	public void setOperDate(String operDate) {
		this.operDate = operDate;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}
}
