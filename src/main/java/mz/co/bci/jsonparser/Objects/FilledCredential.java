package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

/**
 * Credential the user filled in for an operation step: type is the credential type code (e.g. "1" PIN,
 * "3" SMS token, "4" e-mail token), key and val echo the key of the RequiredCredential and carry the
 * value typed.
 */
public class FilledCredential implements Serializable {

	private static final long serialVersionUID = -2010877889382580135L;
	private String type;
	private String key;
	private String val;

	public FilledCredential(String type, String key, String val) {
		super();
		this.type = type;
		this.key = key;
		this.val = val;
	}

	/**
	 * Only the type; used when asking for a new code, where no key or value exists yet.
	 */
	public FilledCredential(String type) {
		super();
		this.type = type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
