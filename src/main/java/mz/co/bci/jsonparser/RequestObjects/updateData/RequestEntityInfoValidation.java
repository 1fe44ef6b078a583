/*
 * Holds the four values sent to validate an entity's details: bank account, birth date, entity
 * name and nuit. They can be supplied through the four-argument constructor or set one at a time,
 * and every request reports the channel as MOBILE.
 */
package mz.co.bci.jsonparser.RequestObjects.updateData;

public class RequestEntityInfoValidation {

	private String bankAccount;
	private String birthDate;
	private String entityName;
	private String nuit;
	/**
	 * Final and fixed at MOBILE, so there is no setter and every instance reports the same
	 * channel.
	 */
	private final String reqChannel = "MOBILE";

	/**
	 * Leaves all four fields null until the setters fill them.
	 */
	public RequestEntityInfoValidation() {

	}

	/**
	 * Stores the arguments as given, with no null or format checks.
	 */
	public RequestEntityInfoValidation(String bankAccount, String birthDate, String entityName, String nuit) {

		this.bankAccount = bankAccount;
		this.birthDate = birthDate;
		this.entityName = entityName;
		this.nuit = nuit;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getNuit() {
		return nuit;
	}

	public void setNuit(String nuit) {
		this.nuit = nuit;
	}

	public String getReqChannel() {
		// Returns the literal rather than the field, but both hold MOBILE, so the result is
		// identical.
		return "MOBILE";
	}
}
