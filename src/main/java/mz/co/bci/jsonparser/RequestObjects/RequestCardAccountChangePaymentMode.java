/*
 * Pairs an account number with a percentage value for changing a card account's payment mode. Both
 * are kept as strings and set by the constructor.
 */
package mz.co.bci.jsonparser.RequestObjects;

public class RequestCardAccountChangePaymentMode {

	private String accNum;
	private String percPay;

	public RequestCardAccountChangePaymentMode(String accNum, String percPay) {
		this.accNum = accNum;
		this.percPay = percPay;
	}

	public String getAccNum() {
		return accNum;
	}

	public void setAccNum(String accNum) {
		this.accNum = accNum;
	}

	public String getPercPay() {
		return percPay;
	}

	public void setPercPay(String percPay) {
		this.percPay = percPay;
	}

}
