package com.rsa.mobile.android.authenticationsdk.trxsgn.payload;

/**
 * Base class for the editable, ordered values of a notification payload
 * 
 */
public abstract class ValueHolder {

	// Field names are the JSON keys read by Gson
	private boolean e;

	private Integer s;

	public ValueHolder(boolean editable, Integer sequence) {
		super();
		this.e = editable;
		this.s = sequence;
	}

	public abstract String getValue();

	public boolean isEditable() {
		return e;
	}

	public void setEditable(boolean editable) {
		this.e = editable;
	}

	public Integer getSequence() {
		return s;
	}

	public void setSequence(Integer sequence) {
		this.s = sequence;
	}

}
