/*
 * Holds the descriptive details of one current account: number, name, branch code, name and
 * address, currency, and the nib, nuib and iban identifiers. All nine fields come from the
 * constructor and can be replaced through setters; no value is derived or checked.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseCurrentAccountDetails extends ResponseObjects implements Serializable {

    /**
     * Same numeric serialVersionUID as the single-account detail class; this is harmless because
     * the ID is only matched against the same class name.
     */
    private static final long serialVersionUID = 2781259414627051038L;

    private String accNum;

    private String accName;

    private String brchCod;

    private String brchName;

    private String currency;

    private String nib;

    /**
     * Unlike the balance-detail class, this nuib is set by the constructor.
     */
    private String nuib;

    private String iban;

    private String brchAddress;

    /**
     * Nine String parameters in a fixed order, with nib before nuib before iban; the compiler
     * cannot catch a swapped pair, so call sites must follow this order exactly.
     */
    public ResponseCurrentAccountDetails(String accNum, String accName, String brchCod, String brchName,
            String currency, String nib, String nuib, String iban, String brchAddress) {
        this.accNum = accNum;
        this.accName = accName;
        this.brchCod = brchCod;
        this.brchName = brchName;
        this.currency = currency;
        this.nib = nib;
        this.nuib = nuib;
        this.iban = iban;
        this.brchAddress = brchAddress;
    }

    public String getAccNum() {
        return accNum;
    }

    public void setAccNum(String accNum) {
        this.accNum = accNum;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getBrchCod() {
        return brchCod;
    }

    public void setBrchCod(String brchCod) {
        this.brchCod = brchCod;
    }

    public String getBrchName() {
        return brchName;
    }

    public void setBrchName(String brchName) {
        this.brchName = brchName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getNib() {
        return nib;
    }

    public void setNib(String nib) {
        this.nib = nib;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getNuib() {
        return nuib;
    }

    public void setNuib(String nuib) {
        this.nuib = nuib;
    }

    public String getBrchAddress() {
        return brchAddress;
    }

    public void setBrchAddress(String brchAddress) {
        this.brchAddress = brchAddress;
    }
}
