/*
 * Represents a payment entity by code and name, with optional minimum and maximum authorized
 * amounts. The bounds are stored as given and are never compared with each other or with any
 * amount in this class.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentEntity implements Serializable {

	private static final long serialVersionUID = -1714574377668542880L;
	
	private String code;
	private String name;
	private BigDecimal minAuthorized;
	private BigDecimal maxAuthorized;
	
	/**
	 * Leaves minAuthorized and maxAuthorized null. Any caller that reads the bounds from an
	 * instance built this way must handle null.
	 */
	public PaymentEntity(String code, String name) {
		super();
		this.code = code;
		this.name = name;
	}
	
	/**
	 * Both bounds may be passed as null, or with the minimum greater than the maximum. They are
	 * kept unchanged.
	 */
	public PaymentEntity(String code, String name, BigDecimal minAuthorized,
			BigDecimal maxAuthorized) {
		super();
		this.code = code;
		this.name = name;
		this.minAuthorized = minAuthorized;
		this.maxAuthorized = maxAuthorized;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getMinAuthorized() {
		return minAuthorized;
	}
	public void setMinAuthorized(BigDecimal minAuthorized) {
		this.minAuthorized = minAuthorized;
	}
	public BigDecimal getMaxAuthorized() {
		return maxAuthorized;
	}
	public void setMaxAuthorized(BigDecimal maxAuthorized) {
		this.maxAuthorized = maxAuthorized;
	}	
}
