/*
 * Wraps the list of SavingAccountDetail entries. The constructor and setter store the list
 * reference, and the getter returns that same list.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.SavingAccountDetail;

public class ResponseSavingAccountsList extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 2781259414627051038L;
	private List <SavingAccountDetail> savAccLst;
	
	public ResponseSavingAccountsList(List<SavingAccountDetail> savAccLst) {
		super();
		this.savAccLst = savAccLst;
	}
	public List<SavingAccountDetail> getSavAccLst() {
		return savAccLst;
	}
	public void setSavAccLst(List<SavingAccountDetail> savAccLst) {
		this.savAccLst = savAccLst;
	}
	
}
