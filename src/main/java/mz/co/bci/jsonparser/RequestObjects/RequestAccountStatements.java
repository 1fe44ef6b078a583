/*
 * Carries the account number, start and end dates and page key that an account statement history
 * request needs, all as plain strings passed through unchanged.
 */
package mz.co.bci.jsonparser.RequestObjects;

/*************************************************************
 * Object to pass in the request of Account statement History*
 *  fields necessary to do the operation                     *
 *                                                           *
 *************************************************************/
public class RequestAccountStatements {

	private String accNum;
	private String startDate;
	private String endDate;
	private String pageKey;
	
	/**
	 * Sets every field in one step. The dates and page key are stored exactly as given, with no
	 * parsing or range check, so a null or malformed value reaches the request as is.
	 */
	public RequestAccountStatements(String accNum, String startDate,
			String endDate, String pageKey) {
		super();
		this.accNum = accNum;
		this.startDate = startDate;
		this.endDate = endDate;
		this.pageKey = pageKey;
	}
	public String getAccNum() {
		return accNum;
	}
	public void setAccNum(String accNum) {
		this.accNum = accNum;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getPageKey() {
		return pageKey;
	}
	public void setPageKey(String pageKey) {
		this.pageKey = pageKey;
	}
	
}
