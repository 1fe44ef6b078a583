package mz.co.bci.jsonparser.RequestObjects;

/*************************************************************
 * Object to pass in the request of the                      *
 *  Debit Card statements (movements)                        *
 *  fields necessary to do the operation                     *
 *  that will be converted to json                           *
 *                                                           *
 *************************************************************/
public class RequestDebitCardsStatements {

	/**
	 * All four values are plain Strings sent as given. A null date means no limit on that side,
	 * and a null pageKey asks for the first page.
	 */
	private String cardNum;
	private String startDate;
	private String endDate;
	private String pageKey;

	public RequestDebitCardsStatements(String cardNum, String startDate,
			String endDate, String pageKey) {
		super();
		this.cardNum = cardNum;
		this.startDate = startDate;
		this.endDate = endDate;
		this.pageKey = pageKey;
	}
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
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
