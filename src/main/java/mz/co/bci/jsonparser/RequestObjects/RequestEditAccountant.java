/*
 * Carries an id, a number, a numeric type and a description, each set through its own setter.
 * There are no getters, and any field left unset stays 0 or null.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestEditAccountant implements Serializable {

	private static final long serialVersionUID = -1781951550451304729L;
	private int id;
	private String number;
	private long type;
	private String description;

	public void setId(int id) {
		this.id = id;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setType(long type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
