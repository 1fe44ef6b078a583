/*
 * Wraps a list of DebitCardDetail entries, taken in the constructor and returned as the same
 * reference.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.DebitCardDetail;

public class ResponseDebitCardsList extends ResponseObjects implements Serializable{
   
    private static final long serialVersionUID = 2781259414627051038L;

    private List<DebitCardDetail> cardLst;

    /**
     * Stores the given reference directly, so later changes to that list are visible through
     * getCardLst; null is accepted.
     */
    public ResponseDebitCardsList(List<DebitCardDetail> cardLst) {
        this.cardLst = cardLst;
    }

    public List<DebitCardDetail> getCardLst() {
        return cardLst;
    }

    public void setCardLst(List<DebitCardDetail> cardLst) {
        this.cardLst = cardLst;
    }

}
