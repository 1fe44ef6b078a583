/*
 * Carries the one product type to list. It is fixed in the constructor and has no setter or
 * getter.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestAvailableProductsList implements Serializable {

	private static final long serialVersionUID = 1451283739599436652L;
	private String prodType;

	public RequestAvailableProductsList(String prodType) {
		super();
		this.prodType = prodType;
	}

}
