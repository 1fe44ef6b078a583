/*
 * Carries the single int id of the entry to remove. It is fixed in the constructor.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestRemoveFrequentAccountant implements Serializable {

	private static final long serialVersionUID = -2015474527839690549L;
	private int id;

	public RequestRemoveFrequentAccountant(int id) {
		super();
		this.id = id;
	}

}
