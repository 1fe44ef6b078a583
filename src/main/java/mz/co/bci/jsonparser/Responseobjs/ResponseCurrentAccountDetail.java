/*
 * Carries the full detail of a single current account: identifiers, branch, balance and available
 * amounts with their separate sign strings, capital debit and credit, limit, currency and holder.
 * Every field except nuib is filled by the one constructor; nuib is filled only through its
 * setter. The class extends ResponseObjects and adds only storage, so each getter returns exactly
 * what was passed in.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.math.BigDecimal;

public class ResponseCurrentAccountDetail extends ResponseObjects implements Serializable {
    /**
     * An explicit ID keeps serialized instances readable after compatible changes such as adding a
     * field; IDs are compared per class, so sharing this number with sibling classes causes no
     * clash.
     */
    private static final long serialVersionUID = 2781259414627051038L;

    /**
     * Not a constructor argument, so it stays null until setNuib is called.
     */
    private String nuib;

    private String accNum;

    private String accName;

    private String brchCod;

    private String brchName;

    /**
     * The amount and its sign are held in separate fields and never combined here; a reader must
     * apply balan1Sign itself to get a signed balance.
     */
    private BigDecimal bal1;

    private String balan1Sign;

    private BigDecimal avail1;

    /**
     * Same pattern as the balance: avail1 holds the amount and this string holds its sign, with no
     * conversion done in this class.
     */
    private String avail1Sig;

    private BigDecimal captDeb1;

    private BigDecimal captCred1;

    private BigDecimal lim1;

    private String baseCur;

    private String nib;

    private String iban;

    private String accHolder1;

    private String swiftCode;

    /**
     * Arguments are positional; many neighbouring parameters are Strings, so swapping two of them,
     * for example nib and iban, still compiles and silently stores the values in the wrong fields.
     * Declaring this constructor means Java supplies no no-argument one.
     */
    public ResponseCurrentAccountDetail(String accNum, String accName, String brchCod, String brchName, BigDecimal bal1,
            String balan1Sign, BigDecimal avail1, String avail1Sig, BigDecimal captDeb1, BigDecimal captCred1,
            BigDecimal lim1, String baseCur, String nib, String iban, String accHolder1, String swiftCode) {
        this.accNum = accNum;
        this.accName = accName;
        this.brchCod = brchCod;
        this.brchName = brchName;
        this.bal1 = bal1;
        this.balan1Sign = balan1Sign;
        this.avail1 = avail1;
        this.avail1Sig = avail1Sig;
        this.captDeb1 = captDeb1;
        this.captCred1 = captCred1;
        this.lim1 = lim1;
        this.baseCur = baseCur;
        this.nib = nib;
        this.iban = iban;
        this.accHolder1 = accHolder1;
        this.swiftCode = swiftCode;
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

    public BigDecimal getBal1() {
        return bal1;
    }

    public void setBal1(BigDecimal bal1) {
        this.bal1 = bal1;
    }

    public String getBalan1Sign() {
        return balan1Sign;
    }

    public void setBalan1Sign(String balan1Sign) {
        this.balan1Sign = balan1Sign;
    }

    public BigDecimal getAvail1() {
        return avail1;
    }

    public void setAvail1(BigDecimal avail1) {
        this.avail1 = avail1;
    }

    public String getAvail1Sig() {
        return avail1Sig;
    }

    public void setAvail1Sig(String avail1Sig) {
        this.avail1Sig = avail1Sig;
    }

    public BigDecimal getCaptDeb1() {
        return captDeb1;
    }

    public void setCaptDeb1(BigDecimal captDeb1) {
        this.captDeb1 = captDeb1;
    }

    public BigDecimal getCaptCred1() {
        return captCred1;
    }

    public void setCaptCred1(BigDecimal captCred1) {
        this.captCred1 = captCred1;
    }

    public BigDecimal getLim1() {
        return lim1;
    }

    public void setLim1(BigDecimal lim1) {
        this.lim1 = lim1;
    }

    public String getBaseCur() {
        return baseCur;
    }

    public void setBaseCur(String baseCur) {
        this.baseCur = baseCur;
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

    public String getAccHolder1() {
        return accHolder1;
    }

    public void setAccHolder1(String accHolder1) {
        this.accHolder1 = accHolder1;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    /**
     * Returns null unless setNuib was called, since the constructor never assigns this field.
     */
    public String getNuib() {
        return nuib;
    }

    public void setNuib(String nuib) {
        this.nuib = nuib;
    }
}
