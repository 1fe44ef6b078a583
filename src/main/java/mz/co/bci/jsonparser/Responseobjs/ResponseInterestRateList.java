/*
 * Wraps a list of InterestRateOption entries as a serializable response. The list is set by the
 * constructor or by setIntRateLst, and getIntRateLst returns that same reference.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.InterestRateOption;

public class ResponseInterestRateList extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 1852986165131153439L;


	
	private List<InterestRateOption> intRateLst;

	
	
	
	public ResponseInterestRateList( List<InterestRateOption> intRateLst) {
		super();
		
		this.intRateLst = intRateLst;
	}

	public List<InterestRateOption> getIntRateLst() {
		return intRateLst;
	}

	public void setIntRateLst(List<InterestRateOption> intRateLst) {
		this.intRateLst = intRateLst;
	}

	
}
