/*
 * Response wrapping a list of campaign entries, set through the only constructor and replaceable
 * with the setter.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.CampaignList;

public class ResponseCampaignList extends ResponseObjects implements Serializable {

    private static final long serialVersionUID = -5930589280776998790L;

    private List<CampaignList> campaignLst;

    /**
     * Stores the list reference as passed, with no copying and no null check.
     */
    public ResponseCampaignList(List<CampaignList> campaignLst) {
        this.campaignLst = campaignLst;
    }

    public List<CampaignList> getCampaignLst() {
        return campaignLst;
    }

    public void setCampaignLst(List<CampaignList> campaignLst) {
        this.campaignLst = campaignLst;
    }

}
