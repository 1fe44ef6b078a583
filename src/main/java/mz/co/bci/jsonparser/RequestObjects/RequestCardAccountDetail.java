/*
 * Carries one card account number for a card account detail request. It is fixed in the
 * constructor.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestCardAccountDetail implements Serializable {

	private static final long serialVersionUID = -1920854720573879256L;
	private String cardAccNum;

	public RequestCardAccountDetail(String cardAccNum) {
		super();
		this.cardAccNum = cardAccNum;
	}

}
