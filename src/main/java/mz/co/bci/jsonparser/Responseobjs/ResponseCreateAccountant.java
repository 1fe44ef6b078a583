/*
 * Response with one success flag. It is false unless set.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseCreateAccountant extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -1836778419576770488L;
	private boolean success;

	public boolean isSuccess() {
		return success;
	}

}
