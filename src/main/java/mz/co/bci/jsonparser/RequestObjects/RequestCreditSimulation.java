/*
 * Holds the inputs of a credit simulation: salary, charges, client age, loan amount, loan term and
 * two flags. Three constructors fill none, three or all seven fields. Whatever a constructor skips
 * keeps its Java default.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;
import java.math.BigDecimal;

public class RequestCreditSimulation implements Serializable{

	private BigDecimal monthlySalary;
	private BigDecimal monthlyCharges;
	private int clientAge;
	private BigDecimal netLoan;
	private int loanTerm;
	private boolean fixLoanTerm;
	private boolean fixLoanAmount;

	/**
	 * Leaves every field at its default: monthlySalary, monthlyCharges and netLoan are null,
	 * clientAge and loanTerm are 0, and both flags are false.
	 */
	public RequestCreditSimulation() {

	}

	/**
	 * Fills only salary, charges and age. For example, new RequestCreditSimulation(salary,
	 * charges, 35) leaves netLoan null, loanTerm 0 and both flags false.
	 */
	public RequestCreditSimulation(BigDecimal monthlySalary,
			BigDecimal monthlyCharges, int clientAge) {
		this.monthlySalary = monthlySalary;
		this.monthlyCharges = monthlyCharges;
		this.clientAge = clientAge;
	}

	/**
	 * Sets all seven fields. The amounts are BigDecimal references, so their decimal scale is kept
	 * as supplied.
	 */
	public RequestCreditSimulation(BigDecimal monthlySalary,
			BigDecimal monthlyCharges, int clientAge, BigDecimal netLoan,
			int loanTerm, boolean fixLoanTerm, boolean fixLoanAmount) {
		this.monthlySalary = monthlySalary;
		this.monthlyCharges = monthlyCharges;
		this.clientAge = clientAge;
		this.netLoan = netLoan;
		this.loanTerm = loanTerm;
		this.fixLoanTerm = fixLoanTerm;
		this.fixLoanAmount = fixLoanAmount;
	}

	public BigDecimal getMonthlySalary() {
		return monthlySalary;
	}

	public void setMonthlySalary(BigDecimal monthlySalary) {
		this.monthlySalary = monthlySalary;
	}

	public BigDecimal getMonthlyCharges() {
		return monthlyCharges;
	}

	public void setMonthlyCharges(BigDecimal monthlyCharges) {
		this.monthlyCharges = monthlyCharges;
	}

	public int getClientAge() {
		return clientAge;
	}

	public void setClientAge(int clientAge) {
		this.clientAge = clientAge;
	}

	public BigDecimal getNetLoan() {
		return netLoan;
	}

	public void setNetLoan(BigDecimal netLoan) {
		this.netLoan = netLoan;
	}

	public int getLoanTerm() {
		return loanTerm;
	}

	public void setLoanTerm(int loanTerm) {
		this.loanTerm = loanTerm;
	}

	public boolean isFixLoanTerm() {
		return fixLoanTerm;
	}

	public void setFixLoanTerm(boolean fixLoanTerm) {
		this.fixLoanTerm = fixLoanTerm;
	}

	public boolean isFixLoanAmount() {
		return fixLoanAmount;
	}

	public void setFixLoanAmount(boolean fixLoanAmount) {
		this.fixLoanAmount = fixLoanAmount;
	}

}
