/*
 * Result of executing a biometry operation. It has the same operation id, status, log id,
 * operation date and two RequiredCredential slots as the commodity-exchange response, plus
 * biometriaStatus. No constructor is declared, so all fields start null and are filled through
 * setters.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

/**
 * Serializable with no declared serialVersionUID, so any field change alters the computed serial
 * version.
 */
public class ResponseBiometryExecution extends ResponseObjects implements Serializable {

    private String oprId;
    private String status;
    private String logId;
    private RequiredCredential reqCred;
    /**
     * Second credential, stored independently of reqCred; each may be null.
     */
    private RequiredCredential reqCred2;
    private String operDate;
    /**
     * A separate String from status, so the operation status and the biometry status can differ.
     */
    private String biometriaStatus;

    public String getBiometriaStatus() {
        return biometriaStatus;
    }

    public void setBiometriaStatus(String biometriaStatus) {
        this.biometriaStatus = biometriaStatus;
    }

    public String getOprId() {
        return oprId;
    }

    public void setOprId(String oprId) {
        this.oprId = oprId;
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

    public String getOperDate() {
        return operDate;
    }

    public void setOperDate(String operDate) {
        this.operDate = operDate;
    }
}
