/*
 * Builds an authorisation request for a commodity exchange on top of RequestOperation, either
 * empty or copied from a CommodityExchange.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Responseobjs.updateData.CommodityExchange;

public class RequestAuthorizeCommodityExchange extends RequestOperation implements Serializable{

	private static final long serialVersionUID = -802555402865403791L;
	private String oprId;
	private String requestType;
	private String payerAccount;
	private String purchaseId;
	/**
	 * Held as a primitive long, so it can never be null and defaults to 0.
	 */
	private long saleId;
	
	/**
	 * Leaves every field at its default: the strings are null and saleId is 0.
	 */
	public RequestAuthorizeCommodityExchange(){
		
	}
	
	/**
	 * Copies four values from the exchange. oprId is not among them, so it stays null until
	 * setOprId is called. A null exchange throws NullPointerException here.
	 */
	public RequestAuthorizeCommodityExchange(CommodityExchange exchange){
		this.requestType = exchange.getRequestType();
		this.payerAccount = exchange.getPayerAccount();
		this.purchaseId=exchange.getPurchaseId();
		this.saleId=exchange.getSaleId();
	}
	
	public String getOprId() {
		return oprId;
	}
	public void setOprId(String oprId) {
		this.oprId = oprId;
	}
	public String getRequestType() {
		return requestType;
	}
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	public String getPayerAccount() {
		return payerAccount;
	}
	public void setPayerAccount(String payerAccount) {
		this.payerAccount = payerAccount;
	}
	public String getPurchaseId() {
		return purchaseId;
	}
	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}
	public long getSaleId() {
		return saleId;
	}
	public void setSaleId(long saleId) {
		this.saleId = saleId;
	}
	
	
}
