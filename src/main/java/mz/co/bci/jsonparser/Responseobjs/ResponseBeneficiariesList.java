/*
 * Response carrying a list of frequent-beneficiary entries. The list is supplied through the only
 * constructor and can be swapped with the setter.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.FreqBenef;

public class ResponseBeneficiariesList extends ResponseObjects implements Serializable {

    private static final long serialVersionUID = -5930589280776998790L;

    private List<FreqBenef> benefList;

    /**
     * Keeps the caller's list reference as is, with no copying and no null check.
     */
    public ResponseBeneficiariesList(List<FreqBenef> benefList) {
        this.benefList = benefList;
    }

    public List<FreqBenef> getBenefList() {
        return benefList;
    }

    public void setBenefList(List<FreqBenef> benefList) {
        this.benefList = benefList;
    }

}
