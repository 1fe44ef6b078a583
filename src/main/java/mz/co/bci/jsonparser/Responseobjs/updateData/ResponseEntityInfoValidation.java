/*
 * Carries the entity's name, tax number, marital status, identity document and address down to
 * city, plus three flags about documents already updated. Nothing in the class assigns these
 * fields, so the strings and idInfo read null and the flags read false until the fields are filled
 * from outside.
 */
package mz.co.bci.jsonparser.Responseobjs.updateData;

import java.io.Serializable;

/**
 * Data the bank holds for the entity being updated; success and error text come from
 * GenericResponseUpdateData.
 */
public class ResponseEntityInfoValidation extends GenericResponseUpdateData implements Serializable {

	private static final long serialVersionUID = 480436420803707704L;
	private String entityId;
	private String fullname;
	private String nuit;
	private String maritalStatus;
	/**
	 * Identity document details grouped in one object; it is null when not filled, so check it
	 * before calling its getters.
	 */
	private IdInfo idInfo;
	private String address;
	private String province;
	private String district;
	private String city;
	/**
	 * The three flags default to false, so an answer that never filled them reads as if nothing
	 * had been updated.
	 */
	private boolean nuitUpdated;
	private boolean proofOfResidenceUpdated;
	private boolean wageStatementUpdated;

	public String getEntityId() {
		return entityId;
	}

	public String getFullname() {
		return fullname;
	}

	public String getNuit() {
		return nuit;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public IdInfo getIdInfo() {
		return idInfo;
	}

	public String getAddress() {
		return address;
	}

	public String getProvince() {
		return province;
	}

	public String getDistrict() {
		return district;
	}

	public String getCity() {
		return city;
	}

	public boolean isNuitUpdated() {
		return nuitUpdated;
	}

	public boolean isProofOfResidenceUpdated() {
		return proofOfResidenceUpdated;
	}

	public boolean isWageStatementUpdated() {
		return wageStatementUpdated;
	}

	/**
	 * Document type, number, issue date, expiry date and place of issue, all kept as plain text
	 * with no date parsing or checks; none of them is set by this class.
	 */
	public static class IdInfo implements Serializable {

		private static final long serialVersionUID = 1626121323048436047L;
		private String docType;
		private String docNumber;
		private String issueDate;
		private String expiryDate;
		private String placeOfIssue;

		public String getDocType() {
			return docType;
		}

		public String getDocNumber() {
			return docNumber;
		}

		public String getIssueDate() {
			return issueDate;
		}

		public String getExpiryDate() {
			return expiryDate;
		}

		public String getPlaceOfIssue() {
			return placeOfIssue;
		}

	}

}
