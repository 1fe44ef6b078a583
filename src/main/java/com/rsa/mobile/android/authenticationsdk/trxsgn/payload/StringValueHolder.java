/*
 * Stores a string with ValueHolder's editable flag and sequence; unlike the enum holder, getValue
 * returns it unchanged, null included.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.payload;

public class StringValueHolder extends ValueHolder {

    String value;

    public StringValueHolder(boolean editable, Integer sequence, String value) {
        super(editable, sequence);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
