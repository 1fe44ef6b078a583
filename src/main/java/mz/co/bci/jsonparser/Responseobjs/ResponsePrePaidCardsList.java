/*
 * Wraps a list of PrePaidCardDetail entries. With no constructor declared, the implicit
 * no-argument constructor leaves the list null until setPrepaidcardList is called.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.PrePaidCardDetail;

public class ResponsePrePaidCardsList extends ResponseObjects implements Serializable  {

	private static final long serialVersionUID = 1L;
	private List<PrePaidCardDetail> prepaidcardList;
	
	public List<PrePaidCardDetail> getPrepaidcardList() {
		return prepaidcardList;
	}

	public void setPrepaidcardList(List<PrePaidCardDetail> prepaidcardList) {
		this.prepaidcardList = prepaidcardList;
	}

}
