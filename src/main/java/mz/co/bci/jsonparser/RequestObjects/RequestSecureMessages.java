/*
 * Carries a message-type value and a page key for a secure-messages request. Both are set together
 * by the constructor and can be changed later through the setters.
 */
package mz.co.bci.jsonparser.RequestObjects;

public class RequestSecureMessages {

	private String msgType;

	private String pageKey;

	public RequestSecureMessages(String msgType, String pageKey) {

		this.msgType = msgType;
		this.pageKey = pageKey;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getPageKey() {
		return pageKey;
	}

	public void setPageKey(String pageKey) {
		this.pageKey = pageKey;
	}

}
