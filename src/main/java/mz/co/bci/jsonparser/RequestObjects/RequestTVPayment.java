/*
 * Holds the values of a payment request built on the shared operation request. The credential
 * field is inherited, while the card, account, id, currency and amount fields are declared here.
 * Card and account use wrapper Longs and may be null, the ids are plain ints that default to 0,
 * and the amount is a BigDecimal.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.math.BigDecimal;

import mz.co.bci.jsonparser.Objects.FilledCredential;

public class RequestTVPayment extends RequestOperation {

	/**
	 * Being static, this hides rather than overrides any version constant in the parent class;
	 * getSerialVersionUID returns this value.
	 */
	private static final long serialVersionUID = 1L;

	private String oprId;

	private Long cardNum;

	private Long curAcc;

	private int dealerId;

	private int serviceId;

	private int packageId;

	private int periodId;

	private String currency;

	private BigDecimal value;

	/**
	 * This is the only constructor, so there is no no-argument form. It implicitly calls the
	 * parent's no-argument constructor before assigning the inherited filledCred.
	 */
	public RequestTVPayment(String oprId, FilledCredential filledCred,
			Long cardNum, Long curAcc, int dealerId, int serviceId,
			int packageId, int periodId, String currency, BigDecimal value) {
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

	public String getOprId() {
		return oprId;
	}

	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

	/**
	 * These override the parent's accessors while reading and writing the same inherited field.
	 */
	@Override
	public FilledCredential getFilledCred() {
		return filledCred;
	}

	@Override
	public void setFilledCred(FilledCredential filledCred) {
		this.filledCred = filledCred;
	}

	public Long getCardNum() {
		return cardNum;
	}

	public void setCardNum(Long cardNum) {
		this.cardNum = cardNum;
	}

	public Long getCurAcc() {
		return curAcc;
	}

	public void setCurAcc(Long curAcc) {
		this.curAcc = curAcc;
	}

	public int getDealerId() {
		return dealerId;
	}

	public void setDealerId(int dealerId) {
		this.dealerId = dealerId;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public int getPackageId() {
		return packageId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	public int getPeriodId() {
		return periodId;
	}

	public void setPeriodId(int periodId) {
		this.periodId = periodId;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
