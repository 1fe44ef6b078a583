/*
 * Wraps a list of CurrentAccountDetail entries as a ResponseObjects subtype, storing and returning
 * the list reference without copying.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;

public class ResponseCurrentAccountsList extends ResponseObjects implements Serializable {
    private static final long serialVersionUID = 2781259414627051038L;

    private List<CurrentAccountDetail> curAccLst;

    /**
     * The accessors expose the list as the property currentAccount, not under the field name
     * curAccLst; the list stays null until the setter runs.
     */
    public List<CurrentAccountDetail> getCurrentAccount() {
        return curAccLst;
    }

    public void setCurrentAccount(List<CurrentAccountDetail> curAccLst) {
        this.curAccLst = curAccLst;
    }
}
