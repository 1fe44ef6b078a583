/*
 * A frequent beneficiary: a long benefId plus accNum, nib, type, name and desc, all read-only. The
 * type is plain text, and the class gives no meaning to its values.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class FreqBenef implements Serializable {

	private static final long serialVersionUID = -2069241042783888443L;
	private long benefId;
	private String accNum;
	private String nib;
	private String type;
	private String name;
	private String desc;

	public long getBenefId() {
		return benefId;
	}

	public String getAccNum() {
		return accNum;
	}

	public String getNib() {
		return nib;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

}
