/*
 * Holds two lists of ForeignCurRate entries, notList and curList, plus an infoDate string. The
 * constructor sets only the two lists; infoDate is left null until its setter is called. All
 * values are stored and returned as given references.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.ForeignCurRate;

public class ResponseExchangesList extends ResponseObjects implements Serializable {
    private static final long serialVersionUID = -5930589280776998790L;
    private List<ForeignCurRate> notList;
    private List<ForeignCurRate> curList;
    /**
     * Not a constructor argument, so it reads as null unless setInfoDate is called after
     * construction.
     */
    private String infoDate;
    
    /**
     * The explicit super() call runs the no-argument ResponseObjects constructor before the two
     * list references are stored uncopied.
     */
    public ResponseExchangesList(List<ForeignCurRate> notList, List<ForeignCurRate> curList) {
        super();
        this.notList = notList;
        this.curList = curList;
    }
    public List<ForeignCurRate> getNotList() {
        return notList;
    }
    public void setNotList(List<ForeignCurRate> notList) {
        this.notList = notList;
    }
    public List<ForeignCurRate> getCurList() {
        return curList;
    }
    public void setCurList(List<ForeignCurRate> curList) {
        this.curList = curList;
    }
    public String getInfoDate() {
        return infoDate;
    }
    public void setInfoDate(String infoDate) {
        this.infoDate = infoDate;
    }
}
