/*
 * Holds one form field: its name, label, type, current value, optional choice lists, editable flag
 * and a remembered spinner position, and can be sent through Java serialization. Only value,
 * editable and the spinner position can change after construction.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.formfields;

import java.io.Serializable;

/**
 * Describes a single form field
 */
public class FormField implements Serializable {
    // Description of a single form field
    private String name = null;
    private String displayName = null;
    private FormFieldType type = null;
    private String[] enumValues = null;
    private String[] enumDisplayValues = null;
    private String value = null;
    private String json_code = null;
    private boolean editable = false;
    /**
     * Not set by the constructor, so it starts at 0 until setSelectedSpinnerPosition is called.
     */
    private int selectedSpinnerPosition;


    public FormField(String name, String displayName, FormFieldType type,
                     String[] enumValues, String[] enumDisplayValues, String value, String json_code,
                     boolean editable) {
        this.name = name;
        this.displayName = displayName;
        this.type = type;
        // Arrays are kept by reference, so later changes the caller makes to them show through the
        // getters.
        this.enumValues = enumValues;
        this.value = value;
        this.json_code = json_code;
        this.enumDisplayValues = enumDisplayValues;
        this.editable = editable;

    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public FormFieldType getType() {
        return type;
    }

    public String[] getEnumValues() {
        return enumValues;
    }

    public String getValue() {
        return value;
    }

    public String getJson_code() {
        return json_code;
    }

    public String[] getEnumDisplayValues() {
        return enumDisplayValues;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getSelectedSpinnerPosition() {
        return selectedSpinnerPosition;
    }

    public void setSelectedSpinnerPosition(int selectdPosition) {
        this.selectedSpinnerPosition = selectdPosition;
    }

    /**
     * Linear search using equals on each entry, so enumValues and its entries must be non-null;
     * for {"A","B"} and "B" it returns 1.
     */
    public int getIndexOfValue(String givenValue) {
        for (int i = 0; i < enumValues.length; i++) {
            if (enumValues[i].equals(givenValue)) {

                return i;

            }
        }
        // No match also yields 0, the same index as a match on the first entry.
        return 0;

    }


}
