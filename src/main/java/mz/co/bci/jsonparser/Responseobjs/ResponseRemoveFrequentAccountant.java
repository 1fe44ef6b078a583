/*
 * Reports through one boolean whether a removal took place. With no constructor declared, the flag
 * starts as false until setWasRemoved is called.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseRemoveFrequentAccountant extends ResponseObjects implements Serializable {

	private boolean wasRemoved;
	
	public boolean isWasRemoved() {
		return wasRemoved;
	}

	public void setWasRemoved(boolean wasRemoved) {
		this.wasRemoved = wasRemoved;
	}

}
