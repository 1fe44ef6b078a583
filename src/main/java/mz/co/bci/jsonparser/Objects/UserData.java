/*
 * Gathers the document-validation response, personal, address and income request objects, and
 * display labels into one Serializable value. Each part starts as a fresh empty instance, so a
 * getter returns a usable object until a setter stores null. The string constants are keys for
 * passing or tagging the whole object or each section. Serializing UserData writes every held
 * object, so each of their classes must also implement Serializable, or writeObject throws
 * NotSerializableException.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

import mz.co.bci.jsonparser.RequestObjects.updateData.RequestAddressData;
import mz.co.bci.jsonparser.RequestObjects.updateData.RequestSavePersonalData;
import mz.co.bci.jsonparser.RequestObjects.updateData.RequestWageData;
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseEntityInfoValidation;

/**
 * Holds the user's validation, personal, address and income data together with their labels
 */
public class UserData implements Serializable {

    /** Identifier used for this object passing data between activities */
    public static final String ARG_USER_DATA = "USER_DATA";
    /** Tag for the personal data */
    public static final String TAG_PERSONAL_DATA = "PERSONAL_DATA";
    /** Tag for the address data */
    public static final String TAG_ADDRESS_DATA = "ADDRESS_DATA";
    /** Tag for the income data */
    public static final String TAG_INCOME_DATA = "INCOME_DATA";
    /** Document information validation fields */
    private ResponseEntityInfoValidation infoValidation = new ResponseEntityInfoValidation();
    /** Personal data */
    private RequestSavePersonalData personalData = new RequestSavePersonalData();
    /** Address data */
    private RequestAddressData addressData = new RequestAddressData();
    /** Income data */
    private RequestWageData incomeData = new RequestWageData();
    /** Data labels */
    private DataLabels labels = new DataLabels();

    /**
     * Returns the live object, not a copy. Callers that fill fields through it change the data
     * held here directly.
     */
    public ResponseEntityInfoValidation getInfoValidation() {
        return infoValidation;
    }

    /**
     * Replaces the whole validation object. Passing null makes later calls to getInfoValidation
     * return null, because no default is restored.
     */
    public void setInfoValidation(ResponseEntityInfoValidation infoValidation) {
        this.infoValidation = infoValidation;
    }

    /**
     * Returns the live request object. Edits made through it are kept without calling
     * setPersonalData.
     */
    public RequestSavePersonalData getPersonalData() {
        return personalData;
    }

    public void setPersonalData(RequestSavePersonalData personalData) {
        this.personalData = personalData;
    }

    /**
     * Returns the current address object, which reSetAddressData can later swap out.
     */
    public RequestAddressData getAddressData() {
        return addressData;
    }

    public void setAddressData(RequestAddressData addressData) {
        this.addressData = addressData;
    }

    /**
     * Discards the address by installing a new empty RequestAddressData instead of clearing the
     * old one. Any reference obtained earlier from getAddressData keeps its old values and is no
     * longer connected to this object.
     */
    public void reSetAddressData() {
        this.addressData = new RequestAddressData();
    }

    public RequestWageData getIncomeData() {
        return incomeData;
    }

    /**
     * Like the other setters, it accepts null and does not restore the default instance.
     */
    public void setIncomeData(RequestWageData incomeData) {
        this.incomeData = incomeData;
    }

    /**
     * Returns the shared labels object, so label setters called on it update this UserData.
     */
    public DataLabels getLabels() {
        return labels;
    }

    public void setLabels(DataLabels labels) {
        this.labels = labels;
    }

    /**
     * Static nested class, so it can be created and serialized without a UserData instance. It
     * declares no constructor, so its eight label strings all start as null and each stays absent
     * until its setter is called.
     */
    public static class DataLabels implements Serializable {

        private String identityDocType;
        private String countryOfIssue;
        private String maritalStatus;
        private String province;
        private String district;
        private String city;
        private String proActivity;
        private String contractTypeId;

        /**
         * Returns null until setIdentityDocType has been called.
         */
        public String getIdentityDocType() {
            return identityDocType;
        }

        public void setIdentityDocType(String identityDocType) {
            this.identityDocType = identityDocType;
        }

        public String getCountryOfIssue() {
            return countryOfIssue;
        }

        public void setCountryOfIssue(String countryOfIssue) {
            this.countryOfIssue = countryOfIssue;
        }

        public String getMaritalStatus() {
            return maritalStatus;
        }

        public void setMaritalStatus(String maritalStatus) {
            this.maritalStatus = maritalStatus;
        }

        /**
         * The province, district and city labels are stored independently. Setting one never
         * clears or checks the others.
         */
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

        public String getProActivity() {
            return proActivity;
        }

        public void setProActivity(String proActivity) {
            this.proActivity = proActivity;
        }

        public String getContractTypeId() {
            return contractTypeId;
        }

        /**
         * Stores the label text exactly as given, with no lookup or conversion.
         */
        public void setContractTypeId(String contractTypeId) {
            this.contractTypeId = contractTypeId;
        }
    }
}
