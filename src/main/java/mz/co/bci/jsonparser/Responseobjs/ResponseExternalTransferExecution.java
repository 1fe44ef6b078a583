/*
 * Records the outcome of an external transfer execution: status, log id, operation date, a
 * RequiredCredential, transfer number and cost with its currency. All seven values come from the
 * constructor, may be replaced through setters, and are never parsed or validated here. Amounts
 * are kept as Strings, so any numeric handling is done by whoever reads them.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseExternalTransferExecution extends ResponseObjects implements Serializable{
    private static final long serialVersionUID = -5930589280776998790L;
    
    private String status;
    private String logId;
    private String operDate;
    /**
     * Holds one RequiredCredential reference as passed in; it may be null, since nothing checks
     * it.
     */
    private RequiredCredential reqCred;
    private String trfNum;
    /**
     * Cost is text, not BigDecimal; callers must parse it before doing arithmetic, and a malformed
     * value only fails at that point.
     */
    private String costAmount;
    private String costCur;
    
    /**
     * Six of the seven arguments are Strings, so the order status, logId, operDate, then trfNum,
     * costAmount, costCur must be kept by callers; swapped values compile without error.
     */
    public ResponseExternalTransferExecution(String status, String logId, String operDate, RequiredCredential reqCred,
            String trfNum, String costAmount, String costCur) {
        super();
        this.status = status;
        this.logId = logId;
        this.operDate = operDate;
        this.reqCred = reqCred;
        this.trfNum = trfNum;
        this.costAmount = costAmount;
        this.costCur = costCur;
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

    public String getTrfNum() {
        return trfNum;
    }

    public void setTrfNum(String trfNum) {
        this.trfNum = trfNum;
    }

    public String getCostAmount() {
        return costAmount;
    }

    public void setCostAmount(String costAmount) {
        this.costAmount = costAmount;
    }

    public String getCostCur() {
        return costCur;
    }

    public void setCostCur(String costCur) {
        this.costCur = costCur;
    }
    
}
