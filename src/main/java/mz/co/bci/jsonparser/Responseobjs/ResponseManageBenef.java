/*
 * Response with one success flag. It is false when not set.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseManageBenef extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -489255246912497718L;
	private boolean success;

	public boolean isSuccess() {
		return success;
	}

}
