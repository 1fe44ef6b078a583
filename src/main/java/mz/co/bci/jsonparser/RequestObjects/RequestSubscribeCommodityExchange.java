/*
 * Extends the shared operation request with a nuit and an operation id. Having no constructor,
 * both fields start null and are filled through the setters.
 */
package mz.co.bci.jsonparser.RequestObjects;

public class RequestSubscribeCommodityExchange extends RequestOperation {

	private String nuit;

	private String oprId;

	/**
	 * @return nuit
	 */
	public String getNuit() {
		return nuit;
	}

	/**
	 * @param nuit
	 */
	public void setNuit(String nuit) {
		this.nuit = nuit;
	}

	/**
	 * @return oprId
	 */
	public String getOprId() {
		return oprId;
	}

	/**
	 * @param oprId
	 */
	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

}
