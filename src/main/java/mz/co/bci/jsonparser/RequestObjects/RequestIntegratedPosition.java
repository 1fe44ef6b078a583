/*
 * Carries one group value, fixed in the constructor, with no setter or getter.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestIntegratedPosition implements Serializable {

	private static final long serialVersionUID = 244126020422695784L;
	private String group;

	public RequestIntegratedPosition(String group) {
		super();
		this.group = group;
	}

}
