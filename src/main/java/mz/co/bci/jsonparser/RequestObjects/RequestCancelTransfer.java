/*
 * Carries the reference of the transfer to cancel. It is set once in the constructor.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestCancelTransfer implements Serializable {

	private static final long serialVersionUID = -1993134159410531909L;
	private String numRef;

	public RequestCancelTransfer(String numRef) {
		super();
		this.numRef = numRef;
	}

}
