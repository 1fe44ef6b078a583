/*
 * Holds a list of account numbers that starts empty. The getter returns the field itself rather
 * than a copy, so callers fill the request by adding to that list.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestCommodityExchanges implements Serializable {

	private static final long serialVersionUID = 1258361084320574758L;
	private List<String> accountList = new ArrayList<String>();

	public List<String> getAccountList() {
		return accountList;
	}

}
