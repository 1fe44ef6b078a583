package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class CountryCode implements Serializable {

	private static final long serialVersionUID = -525830133457818886L;
	private String code;
	private String name;
	private String iso;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIso() {
		return iso;
	}

	public void setIso(String iso) {
		this.iso = iso;
	}

	/**
	 * Entries are the same when their dialling codes are: the lists look a country up with a probe
	 * that carries only the code (CountryCodeData.getCountryCode) or a default entry (Mozambique).
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		return other instanceof CountryCode && code != null && code.equals(((CountryCode) other).code);
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.hashCode();
	}

}
