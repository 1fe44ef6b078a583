/*
 * Response holding a list of CountryCode values. The list can be replaced through setCountryCodes
 * as well as read, and the getter returns the stored list itself.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.CountryCode;

public class ResponseCountryCodeList extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -537482094767844769L;
	private List<CountryCode> countryCodes;

	public List<CountryCode> getCountryCodes() {
		return countryCodes;
	}

	public void setCountryCodes(List<CountryCode> countryCodes) {
		this.countryCodes = countryCodes;
	}

}
