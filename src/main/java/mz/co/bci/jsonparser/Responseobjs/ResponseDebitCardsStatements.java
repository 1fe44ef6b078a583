/*
 * Pairs a list of DebitCardStatement movements with a pageKey string, both set by the constructor
 * and returned unchanged.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.DebitCardStatement;

public class ResponseDebitCardsStatements extends ResponseObjects implements Serializable {

    private static final long serialVersionUID = 2781259414627051038L;

    private List<DebitCardStatement> movLst;
    /**
     * Kept as an opaque string next to the movement list; this class never reads or interprets it.
     */
    private String pageKey;

    /**
     * Neither argument is checked, so a null list or null pageKey is stored as given.
     */
    public ResponseDebitCardsStatements(List<DebitCardStatement> movLst, String pageKey) {
        this.movLst = movLst;
        this.pageKey = pageKey;
    }

    public List<DebitCardStatement> getMovLst() {
        return movLst;
    }

    public void setMovLst(List<DebitCardStatement> movLst) {
        this.movLst = movLst;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

}
