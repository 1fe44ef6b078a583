/*
 * One entry of an operation list: logId, date, trxCode, name and status. All are strings with
 * getters only, and their meaning is left for callers to interpret.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class OperationList implements Serializable {

	private static final long serialVersionUID = -2047323844674118011L;
	private String logId;
	private String operDate;
	private String trxCode;
	private String name;
	private String status;

	public String getLogId() {
		return logId;
	}

	public String getOperDate() {
		return operDate;
	}

	public String getTrxCode() {
		return trxCode;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

}
