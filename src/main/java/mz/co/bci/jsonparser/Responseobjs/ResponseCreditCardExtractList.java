/*
 * Wraps a list of CreditCardExtract entries. The constructor and setter keep the caller's list
 * reference and the getter returns it, so the list is shared with the caller rather than copied.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.CreditCardExtract;

public class ResponseCreditCardExtractList extends ResponseObjects implements Serializable{

	private static final long serialVersionUID = 2781259414627051038L;
	private List<CreditCardExtract> extrLst;

	public ResponseCreditCardExtractList(List<CreditCardExtract> extrLst) {
		super();
		this.extrLst = extrLst;
	}

	public List<CreditCardExtract> getExtrLst() {
		return extrLst;
	}

	public void setExtrLst(List<CreditCardExtract> extrLst) {
		this.extrLst = extrLst;
	}

}
