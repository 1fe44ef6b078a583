/*
 * Holds the figures of a credit simulation: income, rates, requested, minimum and maximum amounts
 * and terms, insurance and expense items, and a due date. Values are only stored and returned;
 * nothing here computes, validates or links one field to another. Money and rates use BigDecimal
 * so decimal values keep their exact scale, while terms are plain ints.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * No explicit serialVersionUID is declared, so Java derives one from the class shape; adding,
 * removing or renaming a member changes it, and previously serialized instances will no longer
 * deserialize.
 */
public class ResponseCreditSimulation implements Serializable {
    /**
     * BigDecimal fields start as null until their setter runs, so callers reading a value that was
     * never set get null rather than zero.
     */
    private BigDecimal monthlyIncome;
    private BigDecimal effortRate;
    private BigDecimal nominalRate;
    private BigDecimal netAmount;
    /**
     * The minimum and maximum net amounts are stored independently of netAmount; no check enforces
     * min <= net <= max, so a setter accepts any value, including an inverted range.
     */
    private BigDecimal minNetAmount;
    private BigDecimal maxNetAmount;
    private BigDecimal loanAmount;
    /**
     * Term fields are primitives and default to 0, so an unset term cannot be told apart from a
     * real term of 0; as with the amounts, nothing keeps loanTerm between minLoanTerm and
     * maxLoanTerm.
     */
    private int loanTerm;
    private int minLoanTerm;
    private int maxLoanTerm;
    private BigDecimal insuranceAmount;
    private BigDecimal insuranceRate;
    /**
     * Kept as raw text; the class never parses it, so any date format check is left to the code
     * that reads it.
     */
    private String dueDate;
    private BigDecimal organizationExpenses;
    private BigDecimal creditStampTax;
    private BigDecimal stampTaxFee;
    /**
     * Stored as given, not summed from organizationExpenses, creditStampTax and stampTaxFee;
     * changing one of those leaves this total unchanged unless it is set too.
     */
    private BigDecimal totalExpenses;

    public BigDecimal getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(BigDecimal netAmount) {
        this.netAmount = netAmount;
    }

    public BigDecimal getMinNetAmount() {
        return minNetAmount;
    }

    public void setMinNetAmount(BigDecimal minNetAmount) {
        this.minNetAmount = minNetAmount;
    }

    public BigDecimal getMaxNetAmount() {
        return maxNetAmount;
    }

    public void setMaxNetAmount(BigDecimal maxNetAmount) {
        this.maxNetAmount = maxNetAmount;
    }

    public BigDecimal getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(BigDecimal loanAmount) {
        this.loanAmount = loanAmount;
    }

    public BigDecimal getNominalRate() {
        return nominalRate;
    }

    public void setNominalRate(BigDecimal nominalRate) {
        this.nominalRate = nominalRate;
    }

    public BigDecimal getMonthlyIncome() {
        return monthlyIncome;
    }

    public void setMonthlyIncome(BigDecimal monthlyIncome) {
        this.monthlyIncome = monthlyIncome;
    }

    public BigDecimal getEffortRate() {
        return effortRate;
    }

    public void setEffortRate(BigDecimal effortRate) {
        this.effortRate = effortRate;
    }

    public BigDecimal getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(BigDecimal insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    public BigDecimal getInsuranceRate() {
        return insuranceRate;
    }

    public void setInsuranceRate(BigDecimal insuranceRate) {
        this.insuranceRate = insuranceRate;
    }

    public BigDecimal getOrganizationExpenses() {
        return organizationExpenses;
    }

    public void setOrganizationExpenses(BigDecimal organizationExpenses) {
        this.organizationExpenses = organizationExpenses;
    }

    public BigDecimal getCreditStampTax() {
        return creditStampTax;
    }

    public void setCreditStampTax(BigDecimal creditStampTax) {
        this.creditStampTax = creditStampTax;
    }

    public BigDecimal getStampTaxFee() {
        return stampTaxFee;
    }

    public void setStampTaxFee(BigDecimal stampTaxFee) {
        this.stampTaxFee = stampTaxFee;
    }

    public BigDecimal getTotalExpenses() {
        return totalExpenses;
    }

    public void setTotalExpenses(BigDecimal totalExpenses) {
        this.totalExpenses = totalExpenses;
    }

    public int getLoanTerm() {
        return loanTerm;
    }

    public void setLoanTerm(int loanTerm) {
        this.loanTerm = loanTerm;
    }

    public int getMinLoanTerm() {
        return minLoanTerm;
    }

    public void setMinLoanTerm(int minLoanTerm) {
        this.minLoanTerm = minLoanTerm;
    }

    public int getMaxLoanTerm() {
        return maxLoanTerm;
    }

    public void setMaxLoanTerm(int maxLoanTerm) {
        this.maxLoanTerm = maxLoanTerm;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }
}
