/*
 * Wraps one result of an account-statement query: a list of movement entries plus a page key
 * string. Both come through the only constructor and can later be replaced with setters. There is
 * no no-argument constructor.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.AccountStatement;

public class ResponseAccountStatements extends ResponseObjects implements Serializable {

    private static final long serialVersionUID = 2781259414627051038L;

    private List<AccountStatement> movLst;
    private String pageKey;

    /**
     * Stores the list reference as given, so later changes the caller makes to the list show
     * through getMovLst.
     */
    public ResponseAccountStatements(List<AccountStatement> movLst, String pageKey) {
        this.movLst = movLst;
        this.pageKey = pageKey;
    }

    public List<AccountStatement> getMovLst() {
        return movLst;
    }

    public void setMovLst(List<AccountStatement> movLst) {
        this.movLst = movLst;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

}
