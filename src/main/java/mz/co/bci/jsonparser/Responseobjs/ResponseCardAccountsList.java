/*
 * Wraps a list of CardAccountDetail items for a response. The constructor and setter store the
 * list reference they are given, null included, and the getter returns that same list, so changes
 * made through it show up here.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.CardAccountDetail;

public class ResponseCardAccountsList extends ResponseObjects implements Serializable{
	
	private static final long serialVersionUID = 2781259414627051038L;
	private List<CardAccountDetail> cardAccLst;

	public ResponseCardAccountsList(List<CardAccountDetail> cardAccLst) {
		super();
		this.cardAccLst = cardAccLst;
	}

	public List<CardAccountDetail> getCardAccLst() {
		return cardAccLst;
	}

	public void setCardAccLst(List<CardAccountDetail> cardAccLst) {
		this.cardAccLst = cardAccLst;
	}

}
