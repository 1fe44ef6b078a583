/*
 * Stores a string with ValueHolder's editable flag and sequence; getValue calls toString on it, so
 * a null value throws there.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.payload;

public class EnumValueHolder extends ValueHolder {

    String value;

    public EnumValueHolder(boolean editable, Integer sequence, String value) {
        super(editable, sequence);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value.toString();
    }

    public void setValue(String value) {
        this.value = value;
    }
}
