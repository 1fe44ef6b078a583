/*
 * Gathers employment and income details for a data update. These cover activity, company, contract
 * type and duration, net monthly income and other income with their currencies and source,
 * position, professional activity and trade name. An attached file and its extension travel
 * alongside. Instances start empty through the no-argument constructor and are filled field by
 * field with setters. A preset captchaId and a fixed MOBILE channel are always present.
 */
package mz.co.bci.jsonparser.RequestObjects.updateData;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so the runtime derives one from the class
 * structure and any field change alters it.
 */
public class RequestWageData implements Serializable {

	private String activity;
	private String company;
	private String contractDuration;
	private String contractTypeId;
	private String entityBankId;
	/**
	 * The file content travels as a plain String, paired with fileExtension. Nothing here checks
	 * that the two agree.
	 */
	private String file;
	private String fileExtension;
	private String incomeCurrency;
	/**
	 * Income amounts are kept as strings, so no numeric parsing, range or currency check happens
	 * in this class.
	 */
	private String netMonthlyIncome;
	private String otherIncome;
	private String otherIncomeCurrency;
	private String otherIncomeSource;
	private String position;
	private String proActivity;
	private String tradeName;
	/**
	 * Starts with a preset literal that every instance carries unless setCaptchaId replaces it,
	 * including with null.
	 */
	private String captchaId = "sadsda";
	
	/**
	 * Final, with no setter, and getChannel returns the same literal, so the channel cannot vary
	 * per instance.
	 */
	private final String channel = "MOBILE";

	/**
	 * The only constructor; every field except captchaId and channel stays null until set.
	 */
	public RequestWageData() {

	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getContractDuration() {
		return contractDuration;
	}

	public void setContractDuration(String contractDuration) {
		this.contractDuration = contractDuration;
	}

	public String getContractTypeId() {
		return contractTypeId;
	}

	public void setContractTypeId(String contractTypeId) {
		this.contractTypeId = contractTypeId;
	}

	public String getEntityBankId() {
		return entityBankId;
	}

	public void setEntityBankId(String entityBankId) {
		this.entityBankId = entityBankId;
	}

	public String getIncomeCurrency() {
		return incomeCurrency;
	}

	public void setIncomeCurrency(String incomeCurrency) {
		this.incomeCurrency = incomeCurrency;
	}

	public String getNetMonthlyIncome() {
		return netMonthlyIncome;
	}

	public void setNetMonthlyIncome(String netMonthlyIncome) {
		this.netMonthlyIncome = netMonthlyIncome;
	}

	public String getOtherIncome() {
		return otherIncome;
	}

	public void setOtherIncome(String otherIncome) {
		this.otherIncome = otherIncome;
	}

	public String getOtherIncomeCurrency() {
		return otherIncomeCurrency;
	}

	public void setOtherIncomeCurrency(String otherIncomeCurrency) {
		this.otherIncomeCurrency = otherIncomeCurrency;
	}

	public String getOtherIncomeSource() {
		return otherIncomeSource;
	}

	public void setOtherIncomeSource(String otherIncomeSource) {
		this.otherIncomeSource = otherIncomeSource;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getProActivity() {
		return proActivity;
	}

	public void setProActivity(String proActivity) {
		this.proActivity = proActivity;
	}

	public String getCaptchaId() {
		return captchaId;
	}

	public void setCaptchaId(String captchaId) {
		this.captchaId = captchaId;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public String getChannel() {
		return "MOBILE";
	}
}
