/*
 * Currency choices for the data update flow, each an id paired with a description. The outer list
 * is whatever setCurrencies was last given, null before that. A Currency has no setters, so its id
 * and description stay as they were passed to the constructor.
 */
package mz.co.bci.jsonparser.Responseobjs.updateData;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Responseobjs.ResponseObjects;

public class ResponseCurrenciesList extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -1044400886712476807L;
	private List<Currency> currencies;

	public List<Currency> getCurrencies() {
		return currencies;
	}

	public void setCurrencies(List<Currency> currencies) {
		this.currencies = currencies;
	}

	public static class Currency implements Serializable {

		private static final long serialVersionUID = -498900916999769191L;
		private String id;
		private String description;

		public Currency(String id, String description) {
			super();
			this.id = id;
			this.description = description;
		}

		public String getId() {
			return id;
		}

		public String getDescription() {
			return description;
		}

	}

}
