package mz.co.bci.jsonparser.Responseobjs.updateData;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * There is no explicit serialVersionUID, so the JVM derives one from the class structure. Adding
 * or removing members changes that value and breaks deserializing older serialized forms.
 */
public class CommodityExchange implements Serializable {

    private String requestType;

    private String requestTypeDesc;

    private String purchaseId;

    private String payerAccount;

    private String descriptive;

    /**
     * A primitive field, so an unset sale id reads as 0 rather than null.
     */
    private long saleId;

    private String currency;

    /**
     * BigDecimal.equals also compares scale, so 2.0 and 2.00 are not equal; compare amounts with
     * compareTo. All amount fields stay null until set.
     */
    private BigDecimal fee;

    /**
     * The date is kept as unparsed text; no format is enforced here.
     */
    private String requestDate;

    /**
     * Nothing here computes or checks how the authorized, captive, to-authorize, to-captive and
     * pending amounts relate to one another.
     */
    private BigDecimal authorizedAmount;

    private BigDecimal captiveAmount;

    private BigDecimal amountToAuthorize;

    private BigDecimal amountToCaptive;

    private BigDecimal pendingAmount;

    /**
     * @return the requestType
     */
    public String getRequestType() {
        return requestType;
    }

    /**
     * @param requestType the requestType to set
     */
    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     * @return the requestTypeDesc
     */
    public String getRequestTypeDesc() {
        return requestTypeDesc;
    }

    /**
     * @param requestTypeDesc the requestTypeDesc to set
     */
    public void setRequestTypeDesc(String requestTypeDesc) {
        this.requestTypeDesc = requestTypeDesc;
    }

    /**
     * @return the purchaseId
     */
    public String getPurchaseId() {
        return purchaseId;
    }

    /**
     * @param purchaseId the purchaseId to set
     */
    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    /**
     * @return the payerAccount
     */
    public String getPayerAccount() {
        return payerAccount;
    }

    /**
     * @param payerAccount the payerAccount to set
     */
    public void setPayerAccount(String payerAccount) {
        this.payerAccount = payerAccount;
    }

    /**
     * @return the descriptive
     */
    public String getDescriptive() {
        return descriptive;
    }

    /**
     * @param descriptive the descriptive to set
     */
    public void setDescriptive(String descriptive) {
        this.descriptive = descriptive;
    }

    /**
     * @return the saleId
     */
    public long getSaleId() {
        return saleId;
    }

    /**
     * @param saleId the saleId to set
     */
    public void setSaleId(long saleId) {
        this.saleId = saleId;
    }

    /**
     * @return the currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @param currency the currency to set
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * @return the fee
     */
    public BigDecimal getFee() {
        return fee;
    }

    /**
     * @param fee the fee to set
     */
    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    /**
     * @return the requestDate
     */
    public String getRequestDate() {
        return requestDate;
    }

    /**
     * @param requestDate the requestDate to set
     */
    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    /**
     * @return the authorizedAmount
     */
    public BigDecimal getAuthorizedAmount() {
        return authorizedAmount;
    }

    /**
     * @param authorizedAmount the authorizedAmount to set
     */
    public void setAuthorizedAmount(BigDecimal authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    /**
     * @return the captiveAmount
     */
    public BigDecimal getCaptiveAmount() {
        return captiveAmount;
    }

    /**
     * @param captiveAmount the captiveAmount to set
     */
    public void setCaptiveAmount(BigDecimal captiveAmount) {
        this.captiveAmount = captiveAmount;
    }

    /**
     * @return the amountToAuthorize
     */
    public BigDecimal getAmountToAuthorize() {
        return amountToAuthorize;
    }

    /**
     * @param amountToAuthorize the amountToAuthorize to set
     */
    public void setAmountToAuthorize(BigDecimal amountToAuthorize) {
        this.amountToAuthorize = amountToAuthorize;
    }

    /**
     * @return the amountToCaptive
     */
    public BigDecimal getAmountToCaptive() {
        return amountToCaptive;
    }

    /**
     * @param amountToCaptive the amountToCaptive to set
     */
    public void setAmountToCaptive(BigDecimal amountToCaptive) {
        this.amountToCaptive = amountToCaptive;
    }

    /**
     * @return the pendingAmount
     */
    public BigDecimal getPendingAmount() {
        return pendingAmount;
    }

    /**
     * @param pendingAmount the pendingAmount to set
     */
    public void setPendingAmount(BigDecimal pendingAmount) {
        this.pendingAmount = pendingAmount;
    }

}
