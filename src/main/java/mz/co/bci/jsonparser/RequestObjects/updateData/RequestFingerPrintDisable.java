/*
 * Carries the data for a request to disable fingerprint use. This includes the operation id, a
 * filled credential, device details (imei, model, name), the biometry status, the entity number,
 * tourId, reliable and ambiente. Everything is fixed at construction by the only constructor, and
 * only some fields can be changed or read afterwards. deviceModel and ambiente have getters but no
 * setters. reliable has a setter but no getter.
 */
package mz.co.bci.jsonparser.RequestObjects.updateData;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestFingerPrintDisable implements Serializable {

	/**
	 * Explicit serial version, so Java serialization keeps matching instances compatible as long
	 * as this value is unchanged.
	 */
	private static final long serialVersionUID = -2190658044853199636L;
	private String oprId;
	private FilledCredential filledCred;
	private String imei;
	private String biometryStatus;
	private String entityNumber;
	private String tourId;
	private String deviceModel;
	private String deviceName;
	private String reliable;
	private String ambiente;

	/**
	 * The only constructor, so every field, including the credential object, must be given at
	 * creation. References are stored as passed, and nothing is checked for null or format.
	 */
	public RequestFingerPrintDisable(String oprId, FilledCredential filledCred, String imei, String biometryStatus,
								 String entityNumber, String tourId, String deviceModel, String deviceName, String reliable, String ambiente) {
		super();
		this.oprId = oprId;
		this.filledCred = filledCred;
		this.imei = imei;
		this.biometryStatus = biometryStatus;
		this.entityNumber = entityNumber;
		this.tourId = tourId;
		this.deviceModel = deviceModel;
		this.deviceName = deviceName;
		this.reliable = reliable;
		this.ambiente = ambiente;
	}

	public String getOprId() {
		return oprId;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

	public FilledCredential getFilledCred() {
		return filledCred;
	}

	public void setFilledCred(FilledCredential filledCred) {
		this.filledCred = filledCred;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getBiometryStatus() {
		return biometryStatus;
	}

	public void setBiometryStatus(String biometryStatus) {
		this.biometryStatus = biometryStatus;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getTourId() {
		return tourId;
	}

	public void setTourId(String tourId) {
		this.tourId = tourId;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	/**
	 * deviceModel has no matching setter, so it can only be fixed through the constructor.
	 * deviceName can also be changed here.
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * No getter exists for reliable, so its value is only reachable through toString or by field
	 * access.
	 */
	public void setReliable(String reliable) {
		this.reliable = reliable;
	}

	public String getAmbiente() {
		return ambiente;
	}

	/**
	 * Concatenates all ten fields into one bracketed name=value list. A null field prints as the
	 * text null, and filledCred is rendered through its own toString.
	 */
	@Override
	public String toString() {
		return "RequestVoucherPurchase [oprId=" + oprId + ", filledCred=" + filledCred + ", imei=" + imei
				+ ", biometryStatus=" + biometryStatus + ", entityNumber=" + entityNumber + ", tourId=" + tourId
				+ ", deviceModel=" + deviceModel + ", deviceName=" + deviceName + ", reliable=" + reliable
				+ ", ambiente=" + ambiente + "]";
	}
}
