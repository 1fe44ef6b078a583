/*
 * Serializable holder for one currency's rates: a currency code, a quotType string, and average,
 * sale and purchase values as BigDecimal, all set by the constructor with matching getters and
 * setters.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class ForeignCurRate implements Serializable {

	private static final long serialVersionUID = -7651193325623908878L;
	private String curCode;
	private String quotType;
	private BigDecimal avg;
	/**
	 * The three rates are stored independently; none is computed from the others.
	 */
	private BigDecimal sale;
	private BigDecimal purchase;

	/**
	 * Rates follow the code and quotType in the order avg, sale, purchase.
	 */
	public ForeignCurRate(String curCode, String quotType, BigDecimal avg, BigDecimal sale,
	    BigDecimal purchase) {
		super();
		this.curCode = curCode;
		this.quotType = quotType;
		this.avg = avg;
		this.sale = sale;
		this.purchase = purchase;
	}


	public String getCurCode() {
		return curCode;
	}


	public void setCurCode(String curCode) {
		this.curCode = curCode;
	}

	public String getQuotType() {
	  return quotType;
  }

	public void setQuotType(String quotType) {
	  this.quotType = quotType;
  }

	public BigDecimal getAvg() {
		return avg;
	}

	public void setAvg(BigDecimal avg) {
		this.avg = avg;
	}

	public BigDecimal getSale() {
		return sale;
	}

	public void setSale(BigDecimal sale) {
		this.sale = sale;
	}

	public BigDecimal getPurchase() {
		return purchase;
	}

	public void setPurchase(BigDecimal purchase) {
		this.purchase = purchase;
	}

}
