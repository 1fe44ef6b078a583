/*
 * A pending operation: logId, date, transaction type, user, and a BigDecimal amount paired with a
 * currency string. No constructor or setter writes the fields, so they are filled only when an
 * instance is deserialized.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class PendingOperation implements Serializable {

	private static final long serialVersionUID = -644716333403675114L;
	private String logId;
	private String operDate;
	private String transactionType;
	private String user;
	private BigDecimal amount;
	private String currency;

	public String getLogId() {
		return logId;
	}

	public String getOperDate() {
		return operDate;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public String getUser() {
		return user;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

}
