/*
 * Holds the details of a saved payment favourite. These are references and reference type, amount,
 * debit account, card number, nib, phone number, entity, prefix, voucher data and the dealer,
 * package, period and service ids. Strings, primitives and wrapper types are mixed, so unset
 * fields read differently: strings and the wrappers periodId and pinless give null, while the
 * primitive ids give 0 and isPhone gives false. No constructor is declared, so the implicit
 * no-argument one creates an empty object for setters to fill. currency has no accessor pair.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so the runtime computes one from the class
 * shape and changing fields changes it.
 */
public class FavoriteMeterData implements Serializable {

    private String additionalField;
    private String additionalValue;
    /**
     * Amount is a String, so no numeric parsing or validation happens here.
     */
    private String amount;
    private String cardNum;
    private String currency;
    /**
     * dealerId, entityType, packageId and serviceId are primitive ints. They read 0 when never
     * set, so 0 cannot be told apart from absent.
     */
    private int dealerId;
    private String debitAccount;
    private String entity;
    private int entityType;
    private boolean isPhone;
    private String nib;
    private int packageId;
    /**
     * A wrapper that stays null until set, unlike the primitive ids. Unboxing a null periodId into
     * an int throws NullPointerException.
     */
    private Integer periodId;
    private String phoneNumber;
    /**
     * Three states: null when never set, otherwise true or false. Unboxing null into a boolean
     * throws NullPointerException.
     */
    private Boolean pinless;
    private String prefix;
    private String reference;
    private String referenceType;
    private int serviceId;
    /**
     * A long, unlike the int ids, so voucher ids beyond the int range fit. It defaults to 0 when
     * unset.
     */
    private long voucherId;
    private String voucherRef;

    public String getAdditionalField() {
        return this.additionalField;
    }

    public void setAdditionalField(String additionalField) {
        this.additionalField = additionalField;
    }

    public String getAdditionalValue() {
        return this.additionalValue;
    }

    public void setAdditionalValue(String additionalValue) {
        this.additionalValue = additionalValue;
    }

    public String getCardNum() {
        return this.cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public int getDealerId() {
        return this.dealerId;
    }

    public void setDealerId(int dealerId) {
        this.dealerId = dealerId;
    }

    public int getPackageId() {
        return this.packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public Integer getPeriodId() {
        return this.periodId;
    }

    public void setPeriodId(Integer periodId) {
        this.periodId = periodId;
    }

    /**
     * Under JavaBeans naming, isPhone() and setPhone(boolean) describe a property called phone
     * rather than isPhone, so bean-based tools use that name.
     */
    public boolean isPhone() {
        return this.isPhone;
    }

    public void setPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getServiceId() {
        return this.serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public long getVoucherId() {
        return this.voucherId;
    }

    public void setVoucherId(long voucherId) {
        this.voucherId = voucherId;
    }

    public String getVoucherRef() {
        return this.voucherRef;
    }

    public void setVoucherRef(String voucherRef) {
        this.voucherRef = voucherRef;
    }

    public String getDebitAccount() {
        return this.debitAccount;
    }

    public void setDebitAccount(String debitAccount) {
        this.debitAccount = debitAccount;
    }

    public String getReferenceType() {
        return this.referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public String getReference() {
        return this.reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getAmount() {
        return this.amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getEntity() {
        return this.entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public int getEntityType() {
        return this.entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public String getNib() {
        return this.nib;
    }

    public void setNib(String nib) {
        this.nib = nib;
    }

    /**
     * Uses a get prefix because the type is the Boolean wrapper; the JavaBeans is-prefix applies
     * only to primitive boolean.
     */
    public Boolean getPinless() {
        return this.pinless;
    }

    public void setPinless(Boolean pinless) {
        this.pinless = pinless;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

}
