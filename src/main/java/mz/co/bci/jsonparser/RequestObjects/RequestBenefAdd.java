/*
 * Carries a new beneficiary: a numeric account number, a NIB, a type, a name and a description.
 * The constructor sets all five once, and nothing changes or exposes them afterwards.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestBenefAdd implements Serializable {

	private static final long serialVersionUID = 846684716471286066L;
	private long accNum;
	private String nib;
	private String type;
	private String name;
	private String desc;

	public RequestBenefAdd(long accNum, String nib, String type, String name, String desc) {
		super();
		this.accNum = accNum;
		this.nib = nib;
		this.type = type;
		this.name = name;
		this.desc = desc;
	}

}
