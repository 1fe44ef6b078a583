/*
 * Read-only pair of a code and a description. There are no setters or constructor, so both stay
 * null unless written directly.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class CredelecType implements Serializable {

	private static final long serialVersionUID = -697453680621252368L;
	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

}
