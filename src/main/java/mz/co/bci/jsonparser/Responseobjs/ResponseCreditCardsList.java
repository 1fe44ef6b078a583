/*
 * Wraps a list of CreditCardDetail entries. The list reference passed in is stored and returned
 * as-is, with null accepted, and its serialVersionUID matches the other list wrappers.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.CreditCardDetail;

public class ResponseCreditCardsList extends ResponseObjects implements Serializable{
	
	private static final long serialVersionUID = 2781259414627051038L;
	private List<CreditCardDetail> cardLst;

	public ResponseCreditCardsList(List<CreditCardDetail> cardLst) {
		super();
		this.cardLst = cardLst;
	}

	public List<CreditCardDetail> getCardLst() {
		return cardLst;
	}

	public void setCardLst(List<CreditCardDetail> cardLst) {
		this.cardLst = cardLst;
	}

}
