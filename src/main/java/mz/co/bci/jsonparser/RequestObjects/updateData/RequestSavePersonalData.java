/*
 * Holds a personal data update: an entity bank id, identity document type, number, issue and
 * expiry dates, place and country of issue, place of birth, marital status, a NUIT value with its
 * own attachment and extension, a general file with its extension, and a captcha id. Every field
 * is a String set through a setter, and any field left unset stays null. Some fields have getters
 * and others have none.
 */
package mz.co.bci.jsonparser.RequestObjects.updateData;

import java.io.Serializable;

public class RequestSavePersonalData implements Serializable {

	private static final long serialVersionUID = -295664130384814716L;
	private String entityBankId;
	private String identityDocType;
	private String identityDocNumber;
	/**
	 * issueDate and expiryDate are plain Strings, and no format is checked here.
	 */
	private String issueDate;
	private String expiryDate;
	private String placeOfIssue;
	private String countryOfIssue;
	private String placeOfBirth;
	private String maritalStatus;
	/**
	 * nuit has both a getter and a setter. Its attachment fields, nuitAttach and
	 * nuitAttachExtension, are write-only, like file and fileExtension.
	 */
	private String nuit;
	private String nuitAttach;
	private String nuitAttachExtension;
	private String file;
	private String fileExtension;
	private String captchaId;

	public String getEntityBankId() {
		return entityBankId;
	}

	public void setEntityBankId(String entityBankId) {
		this.entityBankId = entityBankId;
	}

	public String getIdentityDocType() {
		return identityDocType;
	}

	public void setIdentityDocType(String identityDocType) {
		this.identityDocType = identityDocType;
	}

	public String getIdentityDocNumber() {
		return identityDocNumber;
	}

	public void setIdentityDocNumber(String identityDocNumber) {
		this.identityDocNumber = identityDocNumber;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getPlaceOfIssue() {
		return placeOfIssue;
	}

	public void setPlaceOfIssue(String placeOfIssue) {
		this.placeOfIssue = placeOfIssue;
	}

	/**
	 * countryOfIssue, placeOfBirth and maritalStatus can be written but not read.
	 */
	public void setCountryOfIssue(String countryOfIssue) {
		this.countryOfIssue = countryOfIssue;
	}

	public void setPlaceOfBirth(String placeOfBirth) {
		this.placeOfBirth = placeOfBirth;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getNuit() {
		return nuit;
	}

	public void setNuit(String nuit) {
		this.nuit = nuit;
	}

	public void setNuitAttach(String nuitAttach) {
		this.nuitAttach = nuitAttach;
	}

	public void setNuitAttachExtension(String nuitAttachExtension) {
		this.nuitAttachExtension = nuitAttachExtension;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public void setCaptchaId(String captchaId) {
		this.captchaId = captchaId;
	}

}
