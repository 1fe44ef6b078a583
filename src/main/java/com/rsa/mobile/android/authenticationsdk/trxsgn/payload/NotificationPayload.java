/*
 * Carries the fields of one decrypted transaction notification, each wrapped in a holder that also
 * has an editable flag and a sequence. OuterManager has Gson fill the two-letter fields from the
 * decrypted JSON, then reads each holder and turns the ones with a usable value into Transaction
 * fields. Keys absent from the JSON leave their field null, which the copy constructor passes on
 * and toString skips.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.payload;

public class NotificationPayload {

    // Field names are the JSON keys read by Gson
    StringValueHolder am;
    StringValueHolder pn;
    StringValueHolder an;
    /**
     * sc, es, at, ab, ao and tm use EnumValueHolder, whose getValue throws on a null value; the
     * other thirteen fields use StringValueHolder, which returns null as is.
     */
    EnumValueHolder sc;
    StringValueHolder dd;
    StringValueHolder rf;
    EnumValueHolder es;
    StringValueHolder cr;
    StringValueHolder fn;
    StringValueHolder fa;
    EnumValueHolder at;
    EnumValueHolder ab;
    EnumValueHolder ao;
    StringValueHolder rc;
    StringValueHolder ac;
    StringValueHolder pr;
    EnumValueHolder tm;
    StringValueHolder ia;
    StringValueHolder cf;

    /**
     * Getters and setters hand over the holder object itself, not a copy, so calling setValue on a
     * returned holder changes this payload too.
     */
    public EnumValueHolder getTransferMediumType() {
        return tm;
    }

    public void setTransferMediumType(EnumValueHolder transferMediumType) {
        this.tm = transferMediumType;
    }

    public EnumValueHolder getSchedule() {
        return sc;
    }

    public void setSchedule(EnumValueHolder schedule) {
        this.sc = schedule;
    }

    public StringValueHolder getDueDate() {
        return dd;
    }

    public void setDueDate(StringValueHolder dueDate) {
        this.dd = dueDate;
    }

    public StringValueHolder getRecurringFrequency() {
        return rf;
    }

    public void setRecurringFrequency(StringValueHolder recurringFrequency) {
        this.rf = recurringFrequency;
    }

    public EnumValueHolder getExecutionSpeed() {
        return es;
    }

    public void setExecutionSpeed(EnumValueHolder executionSpeed) {
        this.es = executionSpeed;
    }

    public StringValueHolder getCurrency() {
        return cr;
    }

    public void setCurrency(StringValueHolder currency) {
        this.cr = currency;
    }

    public StringValueHolder getFromAccountNickname() {
        return fn;
    }

    public void setFromAccountNickname(StringValueHolder fromAccountNickname) {
        this.fn = fromAccountNickname;
    }

    public StringValueHolder getFromAccountNumber() {
        return fa;
    }

    public void setFromAccountNumber(StringValueHolder fromAccountNumber) {
        this.fa = fromAccountNumber;
    }

    public EnumValueHolder getPayeeAccountType() {
        return at;
    }

    public void setPayeeAccountType(EnumValueHolder payeeAccountType) {
        this.at = payeeAccountType;
    }

    public EnumValueHolder getPayeeAccountBankType() {
        return ab;
    }

    public void setPayeeAccountBankType(EnumValueHolder payeeAccountBankType) {
        this.ab = payeeAccountBankType;
    }

    public EnumValueHolder getPayeeAccountOwnershipType() {
        return ao;
    }

    public void setPayeeAccountOwnershipType(
            EnumValueHolder payeeAccountOwnershipType) {
        this.ao = payeeAccountOwnershipType;
    }

    public StringValueHolder getPayeeRoutingCode() {
        return rc;
    }

    public void setPayeeRoutingCode(StringValueHolder payeeRoutingCode) {
        this.rc = payeeRoutingCode;
    }

    public StringValueHolder getPayeeAccountCountry() {
        return ac;
    }

    public void setPayeeAccountCountry(StringValueHolder holder) {
        this.ac = holder;
    }

    public StringValueHolder getPayeeReferenceCode() {
        return pr;
    }

    public void setPayeeReferenceCode(StringValueHolder payeeReferenceCode) {
        this.pr = payeeReferenceCode;
    }

    public StringValueHolder getCustomField() {
        return cf;
    }

    public void setCustomField(StringValueHolder customField) {
        this.cf = customField;
    }

    /**
     * True only for a non-null string holding at least one non-whitespace character: "  " gives
     * false, " x" gives true.
     */
    private static boolean notNullCheck(String stringToValidate) {
        return stringToValidate != null
                && !"".equals(stringToValidate.trim());
    }

    public StringValueHolder getInternationalAccountNumber() {
        return ia;
    }

    public void setInternationalAccountNumber(
            StringValueHolder internationalAccountNumber) {
        this.ia = internationalAccountNumber;
    }

    /**
     * Copies all 19 holder references from the source, so both payloads share the same holder
     * objects and a later setValue on one shows in the other; a null source throws
     * NullPointerException at the first getter.
     */
    public NotificationPayload(NotificationPayload notificationPayload) {

        this.am = notificationPayload.getAmount();
        this.pn = notificationPayload.getPayeeName();
        this.an = notificationPayload.getPayeeAccountNumber();
        this.sc = notificationPayload.getSchedule();
        this.dd = notificationPayload.getDueDate();
        this.rf = notificationPayload.getRecurringFrequency();
        this.es = notificationPayload.getExecutionSpeed();
        this.cr = notificationPayload.getCurrency();
        this.fn = notificationPayload
                .getFromAccountNickname();
        this.fa = notificationPayload.getFromAccountNumber();
        this.at = notificationPayload.getPayeeAccountType();
        this.ab = notificationPayload
                .getPayeeAccountBankType();
        this.ao = notificationPayload
                .getPayeeAccountOwnershipType();
        this.rc = notificationPayload.getPayeeRoutingCode();
        this.ac = notificationPayload
                .getPayeeAccountCountry();
        this.pr = notificationPayload.getPayeeReferenceCode();
        this.tm = notificationPayload.getTransferMediumType();
        this.ia = notificationPayload.getInternationalAccountNumber();
        this.cf = notificationPayload.getCustomField();

    }

    public StringValueHolder getAmount() {
        return am;
    }

    public void setAmount(StringValueHolder amount) {
        this.am = amount;
    }

    public StringValueHolder getPayeeName() {
        return pn;
    }

    public void setPayeeName(StringValueHolder payeeName) {
        this.pn = payeeName;
    }

    public StringValueHolder getPayeeAccountNumber() {
        return an;
    }

    public void setPayeeAccountNumber(StringValueHolder payeeAccountNumber) {
        this.an = payeeAccountNumber;
    }

    /**
     * Appends each non-null holder's trimmed value in field declaration order with no separator;
     * with only am holding " 10.00 " and cr holding "USD", the result is "10.00USD". The capacity
     * of 1000 only presizes the buffer, which grows as needed.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(1000);
        toString(sb, am);
        toString(sb, pn);
        toString(sb, an);
        toString(sb, sc);
        toString(sb, dd);
        toString(sb, rf);
        toString(sb, es);
        toString(sb, cr);
        toString(sb, fn);
        toString(sb, fa);
        toString(sb, at);
        toString(sb, ab);
        toString(sb, ao);
        toString(sb, rc);
        toString(sb, ac);
        toString(sb, pr);
        toString(sb, tm);
        toString(sb, ia);
        toString(sb, cf);
        return sb.toString();
    }

    /**
     * Null holders add nothing; a holder that exists but returns a null value throws
     * NullPointerException at trim.
     */
    private void toString(StringBuffer sb, ValueHolder val) {
        if (val != null) {
            sb.append(val.getValue().trim());
        }
    }

}
