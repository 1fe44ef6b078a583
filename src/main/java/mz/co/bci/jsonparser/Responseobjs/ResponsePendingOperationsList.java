/*
 * Carries one page of PendingOperation entries plus the pageKey string returned with it. Its shape
 * matches the operation list response but with a different element type.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.PendingOperation;

public class ResponsePendingOperationsList extends ResponseObjects implements Serializable {
	
	private static final long serialVersionUID = 2781259414627051038L;
	private String pageKey;
	private List <PendingOperation> operLst;
	
	
	public ResponsePendingOperationsList(String pageKey, List<PendingOperation> operLst) {
		super();
		this.pageKey = pageKey;
		// The list reference is stored directly, so the caller and this object share the same
		// list.
		this.operLst = operLst;
	}
	public String getPageKey() {
		return pageKey;
	}
	public void setPageKey(String pageKey) {
		this.pageKey = pageKey;
	}
	public List<PendingOperation> getOperLst() {
		return operLst;
	}
	public void setOperLst(List<PendingOperation> operLst) {
		this.operLst = operLst;
	}
	
}
