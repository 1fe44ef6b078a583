/*
 * Carries a page key, an operation type, and start and end dates. All four are Strings set once in
 * the constructor.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestPendingOperationsList implements Serializable {

	private static final long serialVersionUID = 969594398827733720L;
	private String pageKey;
	private String operType;
	private String startDate;
	private String endDate;

	/**
	 * pageKey comes first here, while RequestDebitCardsStatements takes it last.
	 */
	public RequestPendingOperationsList(String pageKey, String operType, String startDate, String endDate) {
		super();
		this.pageKey = pageKey;
		this.operType = operType;
		this.startDate = startDate;
		this.endDate = endDate;
	}

}
