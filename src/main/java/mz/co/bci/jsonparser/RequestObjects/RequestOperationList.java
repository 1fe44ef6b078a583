/*
 * Request built from six text values: pageKey, operDate, endDate, trxGroup, trxCode and accNum.
 * The constructor sets all six together, and each one can be replaced through its setter. Nothing
 * here checks that operDate precedes endDate or that any value is well formed, and null is stored
 * as given.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestOperationList implements Serializable{
	private static final long serialVersionUID = -802555402865403791L;
	
	private String pageKey, operDate, endDate, trxGroup, trxCode, accNum;

	/**
	 * @param pageKey
	 * @param operDate
	 * @param endDate
	 * @param trxGroup
	 * @param trxCode
	 * @param accNum
	 */
	public RequestOperationList(String pageKey, String operDate, String endDate, String trxGroup, String trxCode, String accNum) {
		// All six arguments are Strings, so positional mistakes such as swapping operDate and
		// endDate compile silently.
		super();
		this.pageKey = pageKey;
		this.operDate = operDate;
		this.endDate = endDate;
		this.trxGroup = trxGroup;
		this.trxCode = trxCode;
		this.accNum = accNum;
	}

	public String getPageKey() {
		return pageKey;
	}

	public void setPageKey(String pageKey) {
		this.pageKey = pageKey;
	}

	public String getOperDate() {
		return operDate;
	}

	public void setOperDate(String operDate) {
		this.operDate = operDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getTrxGroup() {
		return trxGroup;
	}

	public void setTrxGroup(String trxGroup) {
		this.trxGroup = trxGroup;
	}

	public String getTrxCode() {
		return trxCode;
	}

	public void setTrxCode(String trxCode) {
		this.trxCode = trxCode;
	}

	public String getAccNum() {
		return accNum;
	}

	public void setAccNum(String accNum) {
		this.accNum = accNum;
	}
}
