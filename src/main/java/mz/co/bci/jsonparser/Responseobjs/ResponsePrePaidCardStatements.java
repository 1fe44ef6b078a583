/*
 * Carries one page of prepaid card statement movements plus its pageKey, both set by the
 * constructor.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.PrePaidCardStatement;

public class ResponsePrePaidCardStatements extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 2781259414627051038L;
	private List <PrePaidCardStatement> prepaidMovs;
	private String pageKey;
	
	public ResponsePrePaidCardStatements(List<PrePaidCardStatement> prepaidMovs, String pageKey) {
		super();
		this.prepaidMovs = prepaidMovs;
		this.pageKey = pageKey;
	}

	/**
	 * The accessors are named getMovLst and setMovLst although the field is prepaidMovs, so
	 * bean-style tools that derive property names from accessors will see movLst.
	 */
	public List<PrePaidCardStatement> getMovLst() {
		return prepaidMovs;
	}
	public void setMovLst(List<PrePaidCardStatement> prepaidMovs) {
		this.prepaidMovs = prepaidMovs;
	}
	public String getPageKey() {
		return pageKey;
	}
	public void setPageKey(String pageKey) {
		this.pageKey = pageKey;
	}
	
}
