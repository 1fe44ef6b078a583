/*
 * Result of simulating a biometry operation. It carries the execution response's fields, namely
 * operation id, status, log id, operation date, two RequiredCredential slots and biometriaStatus,
 * plus a reliable value. No constructor is declared, so every field is null until set.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

/**
 * Serializable without an explicit serialVersionUID, so the runtime computes one from the class
 * shape.
 */
public class ResponseBiometrySimulation extends ResponseObjects implements Serializable {

    private String oprId;
    private String status;
    private String logId;
    private RequiredCredential reqCred;
    private RequiredCredential reqCred2;
    private String operDate;
    /**
     * Kept apart from status, so the operation status and the biometry status are reported
     * separately.
     */
    private String biometriaStatus;
    /**
     * Held as a String, so no boolean parsing or value check happens here.
     */
    private String reliable;

    public String getBiometriaStatus() {
        return biometriaStatus;
    }

    public void setBiometriaStatus(String biometriaStatus) {
        this.biometriaStatus = biometriaStatus;
    }

    public String getReliable() {
        return reliable;
    }

    public void setReliable(String reliable) {
        this.reliable = reliable;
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
