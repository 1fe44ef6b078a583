package mz.co.bci.jsonparser.RequestObjects;

/*************************************************************
 * Object to pass in the request of the                      *
 *  Credit Cards List                                        *
 *  fields necessary to do the operation                     *
 *  that will be converted to json                           *
 *                                                           *
 *************************************************************/

public class RequestCreditCardsList  {

	private String cardAccNum;

	/**
	 * Only the card account number is carried. super() runs Object's constructor, and no null or
	 * format check is made.
	 */
	public RequestCreditCardsList(String cardAccNum) {
		super();
		this.cardAccNum = cardAccNum;
	}

	public String getCardAccNum() {
		return cardAccNum;
	}

	public void setCardAccNum(String cardAccNum) {
		this.cardAccNum = cardAccNum;
	}

	
}
