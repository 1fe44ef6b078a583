/*
 * Wraps a list of CredelecType, a type from this same package since it is used without an import.
 * With no constructor declared, the list stays null until set.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

public class ResponseCredelecListTypes extends ResponseObjects implements Serializable{
	
	private List<CredelecType> credelecTypeList;

	public List<CredelecType> getCredelecTypeList() {
		return credelecTypeList;
	}

	public void setCredelecTypeList(List<CredelecType> credelecTypeList) {
		this.credelecTypeList = credelecTypeList;
	}
}
