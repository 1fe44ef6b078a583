/*
 * Read-only pair of a String id and a name, with no setters or constructor.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class MeterType implements Serializable {

	private static final long serialVersionUID = 184889833717337620L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
