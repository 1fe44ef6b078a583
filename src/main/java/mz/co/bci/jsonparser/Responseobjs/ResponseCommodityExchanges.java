/*
 * Wraps a list of CommodityExchange items under the name authorizationRequestList. Unlike most
 * sibling responses it declares no constructor, so the list is null until the setter runs, and it
 * does not implement Serializable.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.util.List;

import mz.co.bci.jsonparser.Responseobjs.updateData.CommodityExchange;

public class ResponseCommodityExchanges extends ResponseObjects {

    private List<CommodityExchange> authorizationRequestList;

    /**
     * Get authorizationRequestList
     *
     * @return authorizationRequestList
     */
    public List<CommodityExchange> getAuthorizationRequestList() {
        return authorizationRequestList;
    }

    /**
     * Set authorizationRequestList
     *
     * @param authorizationRequestList
     */

    public void setAuthorizationRequestList(List<CommodityExchange> authorizationRequestList) {
        this.authorizationRequestList = authorizationRequestList;
    }
}
