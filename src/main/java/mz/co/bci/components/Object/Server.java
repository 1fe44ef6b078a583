/*
 * Wraps a single ResponseTransactionsTypesList so it can be passed around and replaced through the
 * setter.
 */
package mz.co.bci.components.Object;

import mz.co.bci.jsonparser.Responseobjs.ResponseTransactionsTypesList;

public class Server
{
	private ResponseTransactionsTypesList responseTransactionsTypesList;
	
	/**
	 * Stores the reference as given, with no null check.
	 */
	public Server(ResponseTransactionsTypesList responseTransactionsTypesList)
	{
		this.responseTransactionsTypesList = responseTransactionsTypesList;
	}
	
	public ResponseTransactionsTypesList getResponseTransactionsTypesList() {
		return responseTransactionsTypesList;
	}
	public void setResponseTransactionsTypesList(
			ResponseTransactionsTypesList responseTransactionsTypesList) {
		this.responseTransactionsTypesList = responseTransactionsTypesList;
	}	
}
