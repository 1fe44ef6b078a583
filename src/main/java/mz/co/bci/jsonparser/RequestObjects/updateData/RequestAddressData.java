/*
 * Holds an address update: an entity bank id, the address, province, district and city, an
 * attached file with its extension, and a captcha id. Every field is set through a setter, so any
 * field left unset stays null.
 */
package mz.co.bci.jsonparser.RequestObjects.updateData;

import java.io.Serializable;

public class RequestAddressData implements Serializable {

	private static final long serialVersionUID = -326794819448234755L;
	private String entityBankId;
	private String address;
	private String province;
	private String district;
	private String city;
	/**
	 * file and fileExtension can be written but not read. They are meant to be set together,
	 * because the extension describes the file.
	 */
	private String file;
	private String fileExtension;
	private String captchaId;

	public void setEntityBankId(String entityBankId) {
		this.entityBankId = entityBankId;
	}

	/**
	 * Only the four address parts have getters. entityBankId, file, fileExtension and captchaId
	 * have setters only.
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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
