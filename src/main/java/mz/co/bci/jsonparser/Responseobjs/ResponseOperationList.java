/*
 * Carries one page of OperationList entries together with the pageKey string that comes with that
 * page; the constructor sets both, and plain accessors expose them.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.OperationList;

public class ResponseOperationList extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 2781259414627051038L;
	private String pageKey;
	private List <OperationList> operLst;
	
	public ResponseOperationList(String pageKey, List<OperationList> operLst) {
		super();
		this.pageKey = pageKey;
		// The list is kept by reference, and the getter hands back that same list.
		this.operLst = operLst;
	}
	public String getPageKey() {
		return pageKey;
	}
	public void setPageKey(String pageKey) {
		this.pageKey = pageKey;
	}
	public List<OperationList> getOperLst() {
		return operLst;
	}
	public void setOperLst(List<OperationList> operLst) {
		this.operLst = operLst;
	}
	
}
