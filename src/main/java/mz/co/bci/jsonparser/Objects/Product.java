/*
 * A product entry with the strings prod, comp, desc and cur. The class sets none of them, so all
 * come from deserialization.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class Product implements Serializable {

	private static final long serialVersionUID = -1015879855903574047L;
	private String prod;
	private String comp;
	private String desc;
	private String cur;

	public String getProd() {
		return prod;
	}

	public String getComp() {
		return comp;
	}

	public String getDesc() {
		return desc;
	}

	public String getCur() {
		return cur;
	}

}
