/*
 * Holds a single subscription flag and does not extend ResponseObjects; the no-argument
 * constructor leaves isSubscribed at false.
 */
package mz.co.bci.jsonparser.Responseobjs;

public class ResponseConsultCommodityExchange {
    private boolean isSubscribed;

    public ResponseConsultCommodityExchange(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public ResponseConsultCommodityExchange() {
    }

    public boolean getIsSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }
}
