/*
 * Holds a list of ReferenceRate entries and an infoDate string; only the list is passed to the
 * constructor.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.ReferenceRate;

public class ResponseReferenceRateList extends ResponseObjects implements Serializable  {

	private static final long serialVersionUID = -5930589280776998790L;
	
	private List<ReferenceRate> refRatesLst;
	/**
	 * Not set by the constructor, so it stays null until setInfoDate is called.
	 */
	private String infoDate;

	
	
	/**
	 * Has no explicit super() call; Java inserts one implicitly.
	 */
	public ResponseReferenceRateList(List<ReferenceRate> refRatesLst) {
		this.refRatesLst = refRatesLst;
	}

	public List<ReferenceRate> getRefRatesLst() {
		return refRatesLst;
	}

	public void setRefRatesLst(List<ReferenceRate> refRatesLst) {
		this.refRatesLst = refRatesLst;
	}
	
	public String getInfoDate() {
		return infoDate;
	}

	public void setInfoDate(String infoDate) {
		this.infoDate = infoDate;
	}
	
}
