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

}
