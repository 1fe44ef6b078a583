/*
 * Holds the result of an external transfer simulation: status, log id, operation date, two
 * RequiredCredential slots, transfer number, cost and currency, operation id and a justification.
 * The constructor fills every field except justification, which is only set through its setter.
 * Nothing is computed or validated, and monetary values stay as Strings, as in the execution
 * response.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseExternalTransferSimulation extends ResponseObjects implements Serializable {
    private static final long serialVersionUID = -5930589280776998790L;

    private String status;
    private String logId;
    private String operDate;
    private RequiredCredential reqCred;
    /**
     * A second, separate RequiredCredential slot; it is independent of reqCred and may be null
     * while the first is set, or the reverse.
     */
    private RequiredCredential reqCred2;
    private String trfNum;
    private String costAmount;
    private String costCur;
    /**
     * Set by the constructor as its last argument and returned unchanged; this class does not
     * relate it to logId or trfNum.
     */
    private String oprId;
    /**
     * Not part of the constructor, so it is null until setJustification is called.
     */
    private String justification;

    /**
     * Nine positional arguments with the two credentials in the middle; the surrounding Strings
     * (status, logId, operDate and trfNum, costAmount, costCur, oprId) can be swapped without a
     * compile error, so call sites must follow this exact order.
     */
    public ResponseExternalTransferSimulation(String status, String logId, String operDate, RequiredCredential reqCred,
            RequiredCredential reqCred2, String trfNum, String costAmount, String costCur, String oprId) {
        super();
        this.status = status;
        this.logId = logId;
        this.operDate = operDate;
        this.reqCred = reqCred;
        this.reqCred2 = reqCred2;
        this.trfNum = trfNum;
        this.costAmount = costAmount;
        this.costCur = costCur;
        this.oprId = oprId;
    }

    public String getJustification() {
        return justification;
    }

    public void setJustification(String justification) {
        this.justification = justification;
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

    public RequiredCredential getReqCred2() {
        return reqCred2;
    }

    public void setReqCred2(RequiredCredential reqCred2) {
        this.reqCred2 = reqCred2;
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

    public String getOprId() {
        return oprId;
    }

    public void setOprId(String oprId) {
        this.oprId = oprId;
    }

}
