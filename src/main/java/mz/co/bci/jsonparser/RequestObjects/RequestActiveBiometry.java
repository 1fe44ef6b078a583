/*
 * Gathers the device, biometry and entity details for an active biometry request, on top of the
 * shared fields of RequestOperation, including the credential it inherits. Values arrive through
 * the constructor and stay readable and replaceable through getters and setters. Only ambiente is
 * left to its setter.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

/*************************************************************
 * Object to pass in the request of Active Biometry          *
 *  fields necessary to do the operation                     *
 *                                                           *
 *************************************************************/
public class RequestActiveBiometry extends RequestOperation implements Serializable{

	/**
	 * Not taken by the constructor, so it is null until setAmbiente is called.
	 */
	private String ambiente;
	private String imei;
	private String biometryStatus;
	private String entityNumber;
	private String tourId;
	private String deviceModel;
	private String deviceName;
	private String reliable;
	private String oprId;
	private String operationType;
	
	/**
	 * The parameter order differs from the field order: the credential comes first, then oprId,
	 * then imei. Every value but the credential is a string, so callers must match positions,
	 * since a swap compiles without error.
	 */
	public RequestActiveBiometry(FilledCredential filledCred,String oprId, String imei,
			String biometryStatus, String entityNumber, String tourId,
			String deviceModel, String deviceName, String reliable, String operationType) {
		this.imei = imei;
		this.biometryStatus = biometryStatus;
		this.entityNumber = entityNumber;
		this.tourId = tourId;
		this.deviceModel = deviceModel;
		this.deviceName = deviceName;
		this.reliable = reliable;
		this.oprId = oprId;
		// filledCred is not declared in this class, so this assigns the field inherited from
		// RequestOperation.
		this.filledCred = filledCred;
		this.operationType = operationType;
	}
	
	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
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
	public String getOprId() {
		return oprId;
	}
	
	public void setOprId(String oprId) {
		this.oprId = oprId;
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
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getReliable() {
		return reliable;
	}
	public void setReliable(String reliable) {
		this.reliable = reliable;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}
}
