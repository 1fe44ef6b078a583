/*
 * A dealer inside TVDealer's serviceList, with an id, a description, a currency and a list of
 * Service entries. Each service holds packages, and their periods carry the amounts.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.util.List;

public class Dealer implements Serializable {

	private static final long serialVersionUID = -1590648008592509964L;
	private int id;
	private String description;
	private String currency;
	private List<Service> serviceList;

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getCurrency() {
		return currency;
	}

	public List<Service> getServiceList() {
		return serviceList;
	}

}
