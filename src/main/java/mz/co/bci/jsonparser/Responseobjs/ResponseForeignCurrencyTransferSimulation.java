/*
 * Holds the result of a foreign-currency transfer simulation as a plain data carrier that extends
 * ResponseObjects and can be serialized. The all-arguments constructor fills every field, and each
 * field can be replaced afterwards through its setter. No method reads another field or computes
 * anything. Amounts and taxes are kept as strings exactly as passed in, so any arithmetic,
 * rounding or formatting is left to callers.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseForeignCurrencyTransferSimulation extends ResponseObjects implements Serializable {

	/**
	 * Fixed stream version for Java serialization; changing it makes instances written with the
	 * old value fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -5930589280776998790L;
	private String status;
	private String logId;
	private String operDate;
	/**
	 * Two separate RequiredCredential slots, each stored and returned as given; the constructor
	 * does not check them, so either may be null.
	 */
	private RequiredCredential reqCred;
	private RequiredCredential reqCred2;
	private String trfNum;
	/**
	 * The amount and tax fields are strings, not numbers, so comparing or sorting them is textual,
	 * and nothing here checks that they parse.
	 */
	private String finalAmount;
	private String finalTax;
	private String interAmount;
	private String interTax;
	private String costAmount;
	private String liquidAmount;
	private String oprId;
	
	
	
	
	/**
	 * Arguments are positional and most share the String type, so swapping two of them, for
	 * example finalAmount and finalTax, still compiles and stores each value in the other's field.
	 */
	public ResponseForeignCurrencyTransferSimulation(String status, String logId, String operDate,
			RequiredCredential reqCred, RequiredCredential reqCred2, String trfNum, String finalAmount,
			String finalTax, String interAmount, String interTax, String costAmount, String liquidAmount,
			String oprId) {
		super();
		this.status = status;
		this.logId = logId;
		this.operDate = operDate;
		this.reqCred = reqCred;
		this.reqCred2 = reqCred2;
		this.trfNum = trfNum;
		this.finalAmount = finalAmount;
		this.finalTax = finalTax;
		this.interAmount = interAmount;
		this.interTax = interTax;
		this.costAmount = costAmount;
		this.liquidAmount = liquidAmount;
		this.oprId = oprId;
	}

	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public String getLogId() {
		return logId;
	}


	public void setLogId(String logId) {
		this.logId = logId;
	}


	public String getOperDate() {
		return operDate;
	}


	public void setOperDate(String operDate) {
		this.operDate = operDate;
	}


	public RequiredCredential getReqCred() {
		return reqCred;
	}


	public void setReqCred(RequiredCredential reqCred) {
		this.reqCred = reqCred;
	}


	public RequiredCredential getReqCred2() {
		return reqCred2;
	}


	public void setReqCred2(RequiredCredential reqCred2) {
		this.reqCred2 = reqCred2;
	}


	public String getTrfNum() {
		return trfNum;
	}


	public void setTrfNum(String trfNum) {
		this.trfNum = trfNum;
	}


	public String getFinalAmount() {
		return finalAmount;
	}


	public void setFinalAmount(String finalAmount) {
		this.finalAmount = finalAmount;
	}


	public String getFinalTax() {
		return finalTax;
	}


	public void setFinalTax(String finalTax) {
		this.finalTax = finalTax;
	}


	public String getInterAmount() {
		return interAmount;
	}


	public void setInterAmount(String interAmount) {
		this.interAmount = interAmount;
	}


	public String getInterTax() {
		return interTax;
	}


	public void setInterTax(String interTax) {
		this.interTax = interTax;
	}


	public String getCostAmount() {
		return costAmount;
	}


	public void setCostAmount(String costAmount) {
		this.costAmount = costAmount;
	}


	public String getLiquidAmount() {
		return liquidAmount;
	}


	public void setLiquidAmount(String liquidAmount) {
		this.liquidAmount = liquidAmount;
	}


	public String getOprId() {
		return oprId;
	}


	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

}
