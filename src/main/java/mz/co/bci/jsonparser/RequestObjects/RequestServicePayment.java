/*
 * Holds the values of a service-payment request as a serializable bean. Two constructors fill
 * different field sets: one takes an entity and a reference, the other a nib value. Any field a
 * constructor does not take stays null until a setter fills it.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestServicePayment implements Serializable {

	private static final long serialVersionUID = -802555402865403791L;

	private String oprId;

	private FilledCredential filledCred;

	private String debAcc;

	private String amount;

	private String cur;

	private String entityType;


	private String nib;


	private String ent;


	private String ref;
	
	/**
	 * Leaves every field null, for code that fills the bean through setters.
	 */
	public RequestServicePayment() {
		super();
	}

	/**
	 * Fills the entity-and-reference variant, leaving nib null. Here ent and ref come between
	 * debAcc and amount, and every one of these is a String, so swapping arguments silently stores
	 * values in the wrong fields.
	 */
	public RequestServicePayment(String oprId, FilledCredential filledCred, String debAcc, String ent, String ref,
			String amount, String cur, String entityType) {
		super();
		this.oprId = oprId;
		this.filledCred = filledCred;
		this.debAcc = debAcc;
		this.ent = ent;
		this.ref = ref;
		this.amount = amount;
		this.cur = cur;
		this.entityType = entityType;
	}
	
	/**
	 * Fills the nib variant, leaving ent and ref null. It takes seven parameters against the other
	 * constructor's eight, so the two overloads cannot clash.
	 */
	public RequestServicePayment(String oprId, FilledCredential filledCred, String debAcc,
			String amount, String cur, String entityType, String nib) {
		super();
		this.oprId = oprId;
		this.filledCred = filledCred;
		this.debAcc = debAcc;
		this.amount = amount;
		this.cur = cur;
		this.entityType = entityType;
		this.nib = nib;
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

	public String getDebAcc() {
		return debAcc;
	}

	public void setDebAcc(String debAcc) {
		this.debAcc = debAcc;
	}

	public String getEnt() {
		return ent;
	}

	public void setEnt(String ent) {
		this.ent = ent;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCur() {
		return cur;
	}

	public void setCur(String cur) {
		this.cur = cur;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getNib() {
		return nib;
	}

	public void setNib(String nib) {
		this.nib = nib;
	}


}
