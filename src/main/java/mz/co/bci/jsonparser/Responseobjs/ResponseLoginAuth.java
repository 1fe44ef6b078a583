/*
 * Response with one success flag. It defaults to false when unset.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseLoginAuth extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 1894601976962886131L;
	private boolean success;

	public boolean isSuccess() {
		return success;
	}

}
