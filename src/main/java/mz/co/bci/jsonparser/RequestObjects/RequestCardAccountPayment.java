/*
 * Bundles the operation id, credential, card account number and amount for a card account payment.
 * One constructor sets all of them, and each is replaceable through its setter.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestCardAccountPayment implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String oprId;
	private FilledCredential filledCred;
	private String cardAccNum;
    /**
     * Kept as a string, so no numeric format or range is checked here; the value is passed on
     * exactly as the caller supplies it.
     */
    private String amount;
    
    public RequestCardAccountPayment (String oprId, FilledCredential filledCred, String cardAccNum, String amount){
    	this.oprId = oprId;
    	this.filledCred = filledCred;
        this.cardAccNum = cardAccNum; 
        this.amount = amount;
    }

	public String getOprId() {
		return oprId;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

	public FilledCredential getFilledCred() {
		return filledCred;
	}

	public void setFilledCred(FilledCredential filledCred) {
		this.filledCred = filledCred;
	}

	public String getCardAccNum() {
		return cardAccNum;
	}

	public void setCardAccNum(String cardAccNum) {
		this.cardAccNum = cardAccNum;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
    
}
