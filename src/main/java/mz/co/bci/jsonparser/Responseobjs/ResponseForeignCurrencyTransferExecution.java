/*
 * Records the outcome of a foreign currency transfer execution: status, log id, operation date, a
 * RequiredCredential, final and intermediate amounts with their taxes, cost and liquid amount. All
 * ten values come from the constructor and can be replaced by setters. Every amount is held as a
 * String, so no conversion, rounding or consistency check between the amounts happens here.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseForeignCurrencyTransferExecution extends ResponseObjects implements Serializable{
    private static final long serialVersionUID = -5930589280776998790L;
    private String status;
    private String logId;
    private String operDate;
    private RequiredCredential reqCred;
    /**
     * Final, intermediate, cost and liquid amounts are stored separately as text; none is derived
     * from another, so the liquid amount is not recomputed when a cost or tax changes.
     */
    private String finalAmount;
    private String finalTax;
    private String interAmount;
    private String interTax;
    private String costAmount;
    /**
     * Last constructor argument; like the other amounts it must be parsed by the caller before any
     * arithmetic.
     */
    private String liquidAmount;
  

    /**
     * Ten positional arguments, nine of them Strings; the amount and tax pairs (finalAmount,
     * finalTax, interAmount, interTax) sit side by side, so swapping any two compiles and stores
     * values under the wrong names.
     */
    public ResponseForeignCurrencyTransferExecution(String status, String logId, String operDate,
            RequiredCredential reqCred, String finalAmount, String finalTax, String interAmount, String interTax,
            String costAmount, String liquidAmount) {
        super();
        this.status = status;
        this.logId = logId;
        this.operDate = operDate;
        this.reqCred = reqCred;
        this.finalAmount = finalAmount;
        this.finalTax = finalTax;
        this.interAmount = interAmount;
        this.interTax = interTax;
        this.costAmount = costAmount;
        this.liquidAmount = liquidAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getOperDate() {
        return operDate;
    }

    public void setOperDate(String operDate) {
        this.operDate = operDate;
    }

    public RequiredCredential getReqCred() {
        return reqCred;
    }

    public void setReqCred(RequiredCredential reqCred) {
        this.reqCred = reqCred;
    }

    public String getFinalAmount() {
        return finalAmount;
    }

    public void setFinalAmount(String finalAmount) {
        this.finalAmount = finalAmount;
    }

    public String getFinalTax() {
        return finalTax;
    }

    public void setFinalTax(String finalTax) {
        this.finalTax = finalTax;
    }

    public String getInterAmount() {
        return interAmount;
    }

    public void setInterAmount(String interAmount) {
        this.interAmount = interAmount;
    }

    public String getInterTax() {
        return interTax;
    }

    public void setInterTax(String interTax) {
        this.interTax = interTax;
    }

    public String getCostAmount() {
        return costAmount;
    }

    public void setCostAmount(String costAmount) {
        this.costAmount = costAmount;
    }

    public String getLiquidAmount() {
        return liquidAmount;
    }

    public void setLiquidAmount(String liquidAmount) {
        this.liquidAmount = liquidAmount;
    }

}
