/*
 * Result of changing a card account's payment mode. It holds a status, a log id, a
 * required-credential value and a cost amount with its currency, all as strings. Values are fixed
 * through the only constructor and can be replaced with setters.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseCardAccountChangePaymentMode extends ResponseObjects implements Serializable {

    private static final long serialVersionUID = 2781259414627051038L;

    /**
     * Status, log id and costs are plain strings, so no numeric or enum checks happen here.
     */
    private String status;
    private String logId;
    /**
     * A String here, unlike the RequiredCredential objects used by the biometry and
     * commodity-exchange responses.
     */
    private String reqCred;
    private String costAmount;
    private String costCur;

    /**
     * The only constructor, so all five values must be given at creation; each is stored as passed
     * without validation.
     */
    public ResponseCardAccountChangePaymentMode(String status, String logId, String reqCred, String costAmount,
                                                String costCur) {
        super();
        this.status = status;
        this.logId = logId;
        this.reqCred = reqCred;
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

    public String getReqCred() {
        return reqCred;
    }

    public void setReqCred(String reqCred) {
        this.reqCred = reqCred;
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
