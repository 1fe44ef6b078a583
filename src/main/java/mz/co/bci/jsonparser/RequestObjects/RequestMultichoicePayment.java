/*
 * Holds a payment: an operation id, a filled credential, a card number, an account, four int ids
 * for dealer, service, package and period, a currency code and a BigDecimal value. The constructor
 * sets every field. Afterwards only oprId and filledCred can be replaced, and most values can be
 * read back through getters.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;
import java.math.BigDecimal;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestMultichoicePayment implements Serializable {

	private static final long serialVersionUID = -2235892566493762413L;
	private String oprId;
	private FilledCredential filledCred;
	private String cardNum;
	/**
	 * curAcc is a boxed Long, so it can be null, unlike the int ids. It also has no getter.
	 */
	private Long curAcc;
	private int dealerId;
	private int serviceId;
	private int packageId;
	private int periodId;
	private String currency;
	/**
	 * The amount is a BigDecimal here, while the other payment requests in this package hold it as
	 * a String.
	 */
	private BigDecimal value;

	/**
	 * Takes ten positional arguments. The four int ids sit next to each other, so swapping two of
	 * them still compiles.
	 */
	public RequestMultichoicePayment(String oprId, FilledCredential filledCred, String cardNum, Long curAcc, int dealerId, int serviceId, int packageId, int periodId, String currency, BigDecimal value) {
		super();
		this.oprId = oprId;
		this.filledCred = filledCred;
		this.cardNum = cardNum;
		this.curAcc = curAcc;
		this.dealerId = dealerId;
		this.serviceId = serviceId;
		this.packageId = packageId;
		this.periodId = periodId;
		this.currency = currency;
		this.value = value;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

	public FilledCredential getFilledCred() {
		return filledCred;
	}

	public void setFilledCred(FilledCredential filledCred) {
		this.filledCred = filledCred;
	}

	public String getCardNum() {
		return cardNum;
	}

	public int getDealerId() {
		return dealerId;
	}

	public int getServiceId() {
		return serviceId;
	}

	public int getPackageId() {
		return packageId;
	}

	public int getPeriodId() {
		return periodId;
	}

	public String getCurrency() {
		return currency;
	}

	public BigDecimal getValue() {
		return value;
	}

}
