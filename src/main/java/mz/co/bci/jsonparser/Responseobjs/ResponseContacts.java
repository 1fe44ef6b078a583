/*
 * Built in code rather than filled from the server. Type and message stay null, so it counts as a
 * success. All six values are fixed in the constructor and read back through getters.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

/**
 * The bank's contacts: phone numbers, street address, web site and map position.
 */
public class ResponseContacts extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -2172994246229066517L;
	private List<String> phoneLst;
	private String addressStreet;
	private String addressCity;
	private String webSite;
	/**
	 * Latitude and longitude are Strings, so they must be parsed before any numeric use. Nothing
	 * here checks their range.
	 */
	private String addressLatitude;
	private String addressLongitude;

	/**
	 * Takes six positional arguments, and five of them are adjacent Strings, so a swapped order
	 * still compiles. phoneLst is stored as passed, so the caller shares the list.
	 */
	public ResponseContacts(List<String> phoneLst, String addressStreet, String addressCity, String webSite, String addressLatitude, String addressLongitude) {
		super();
		this.phoneLst = phoneLst;
		this.addressStreet = addressStreet;
		this.addressCity = addressCity;
		this.webSite = webSite;
		this.addressLatitude = addressLatitude;
		this.addressLongitude = addressLongitude;
	}

	public List<String> getPhoneLst() {
		return phoneLst;
	}

	public String getAddressStreet() {
		return addressStreet;
	}

	public String getAddressCity() {
		return addressCity;
	}

	public String getWebSite() {
		return webSite;
	}

	public String getAddressLatitude() {
		return addressLatitude;
	}

	public String getAddressLongitude() {
		return addressLongitude;
	}

}
