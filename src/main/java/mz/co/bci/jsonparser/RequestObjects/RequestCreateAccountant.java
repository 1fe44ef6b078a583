/*
 * Carries a number, a type and a description, all set once in the constructor. Unlike
 * RequestEditAccountant, type here is a String.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestCreateAccountant implements Serializable {

	private static final long serialVersionUID = 201455347081088471L;
	private String number;
	private String type;
	private String description;

	public RequestCreateAccountant(String number, String type, String description) {
		super();
		this.number = number;
		this.type = type;
		this.description = description;
	}

}
