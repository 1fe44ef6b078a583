package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.SecureMessage;

/**
 * The message list and pageKey are stored as passed in, with no copy and no null check.
 */
public class ResponseSecureMessages extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 2781259414627051038L;

	private List<SecureMessage> msgsLst;
	private String pageKey;

	/**
	 * @param msgsLst
	 * @param pageKey
	 */
	public ResponseSecureMessages(List<SecureMessage> msgsLst, String pageKey) {
		// There is no explicit super() call here; the compiler inserts the same call the sibling
		// responses write out.
		this.msgsLst = msgsLst;
		this.pageKey = pageKey;
	}

	/**
	 * @return the msgsLst
	 */
	public List<SecureMessage> getMsgsLst() {
		return msgsLst;
	}

	/**
	 * @param msgsLst the msgsLst to set
	 */
	public void setMsgsLst(List<SecureMessage> msgsLst) {
		this.msgsLst = msgsLst;
	}

	/**
	 * @return the pageKey
	 */
	public String getPageKey() {
		return pageKey;
	}

	/**
	 * @param pageKey the pageKey to set
	 */
	public void setPageKey(String pageKey) {
		this.pageKey = pageKey;
	}

}
