package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.math.BigDecimal;

import mz.co.bci.jsonparser.Objects.RequiredCredential;

/**
 * Holds the result of a voucher purchase simulation. Fields start null (operationNum starts at 0)
 * until a setter runs, and no setter checks its value.
 */
public class ResponseVoucherPurchaseSimulation extends ResponseObjects implements Serializable {

	/**
	 * Changing this value stops instances serialized under the old value from being deserialized.
	 */
	private static final long serialVersionUID = 6915486667098898143L;

	private String oprId;
	private String status;
	private String logId;
	/**
	 * reqCred and reqCred2 are two independent credential slots. Either may be null, and nothing
	 * here requires one when the other is set.
	 */
	private RequiredCredential reqCred;
	private RequiredCredential reqCred2;
	private String operDate;
	/**
	 * A primitive field, so an unset operation number reads as 0 rather than null.
	 */
	private long operationNum;
	/**
	 * Commission, vat, debt, the rates and energy are stored as text exactly as set. Nothing here
	 * parses them or checks their format.
	 */
	private String commission;
	private String reference;
	private String voucherCode;
	private String amountEnergy;
	private String vat;
	private String debt;
	private String radioRate;
	private String garbageRate;
	private String energy;
	private String paymentReference;
	private String energyUnit;
	private String customerName;
	/**
	 * This is the only amount held as BigDecimal. Nothing here keeps it consistent with the debt
	 * text field.
	 */
	private BigDecimal debtAmount;
	
	private String receiptNumber;

	/**
	 * @return the oprId
	 */
	public String getOprId() {
		return oprId;
	}

	/**
	 * @param oprId the oprId to set
	 */
	public void setOprId(String oprId) {
		this.oprId = oprId;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the logId
	 */
	public String getLogId() {
		return logId;
	}

	/**
	 * @param logId the logId to set
	 */
	public void setLogId(String logId) {
		this.logId = logId;
	}

	/**
	 * @return the reqCred
	 */
	public RequiredCredential getReqCred() {
		return reqCred;
	}

	/**
	 * @param reqCred the reqCred to set
	 */
	public void setReqCred(RequiredCredential reqCred) {
		this.reqCred = reqCred;
	}

	/**
	 * @return the reqCred2
	 */
	public RequiredCredential getReqCred2() {
		return reqCred2;
	}

	/**
	 * @param reqCred2 the reqCred2 to set
	 */
	public void setReqCred2(RequiredCredential reqCred2) {
		this.reqCred2 = reqCred2;
	}

	/**
	 * @return the operDate
	 */
	public String getOperDate() {
		return operDate;
	}

	/**
	 * @param operDate the operDate to set
	 */
	public void setOperDate(String operDate) {
		this.operDate = operDate;
	}

	/**
	 * @return the operationNum
	 */
	public long getOperationNum() {
		return operationNum;
	}

	/**
	 * @param operationNum the operationNum to set
	 */
	public void setOperationNum(long operationNum) {
		this.operationNum = operationNum;
	}

	/**
	 * @return the commission
	 */
	public String getCommission() {
		return commission;
	}

	/**
	 * @param commission the commission to set
	 */
	public void setCommission(String commission) {
		this.commission = commission;
	}

	/**
	 * @return the reference
	 */
	public String getReference() {
		return reference;
	}

	/**
	 * @param reference the reference to set
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}

	/**
	 * @return the voucherCode
	 */
	public String getVoucherCode() {
		return voucherCode;
	}

	/**
	 * @param voucherCode the voucherCode to set
	 */
	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}

	/**
	 * @return the amountEnergy
	 */
	public String getAmountEnergy() {
		return amountEnergy;
	}

	/**
	 * @param amountEnergy the amountEnergy to set
	 */
	public void setAmountEnergy(String amountEnergy) {
		this.amountEnergy = amountEnergy;
	}

	/**
	 * @return the vat
	 */
	public String getVat() {
		return vat;
	}

	/**
	 * @param vat the vat to set
	 */
	public void setVat(String vat) {
		this.vat = vat;
	}

	/**
	 * @return the debt
	 */
	public String getDebt() {
		return debt;
	}

	/**
	 * @param debt the debt to set
	 */
	public void setDebt(String debt) {
		this.debt = debt;
	}

	/**
	 * @return the radioRate
	 */
	public String getRadioRate() {
		return radioRate;
	}

	/**
	 * @param radioRate the radioRate to set
	 */
	public void setRadioRate(String radioRate) {
		this.radioRate = radioRate;
	}

	/**
	 * @return the garbageRate
	 */
	public String getGarbageRate() {
		return garbageRate;
	}

	/**
	 * @param garbageRate the garbageRate to set
	 */
	public void setGarbageRate(String garbageRate) {
		this.garbageRate = garbageRate;
	}

	/**
	 * @return the energy
	 */
	public String getEnergy() {
		return energy;
	}

	/**
	 * @param energy the energy to set
	 */
	public void setEnergy(String energy) {
		this.energy = energy;
	}

	/**
	 * @return the paymentReference
	 */
	public String getPaymentReference() {
		return paymentReference;
	}

	/**
	 * @param paymentReference the paymentReference to set
	 */
	public void setPaymentReference(String paymentReference) {
		this.paymentReference = paymentReference;
	}

	/**
	 * @return the receiptNumber
	 */
	public String getReceiptNumber() {
		return receiptNumber;
	}

	/**
	 * @param receiptNumber the receiptNumber to set
	 */
	public void setReceiptNumber(String receiptNumber) {
		this.receiptNumber = receiptNumber;
	}

	/**
	 * @return the energyUnit
	 */
	public String getEnergyUnit() {
		return energyUnit;
	}

	/**
	 * @param energyUnit the energyUnit to set
	 */
	public void setEnergyUnit(String energyUnit) {
		this.energyUnit = energyUnit;
	}

	/**
	 * @return the customerName
	 */
	public String getCustomerName() {
		return customerName;
	}

	/**
	 * @param customerName the customerName to set
	 */
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	
	/**
	 * @return the debtAmount
	 */
	public BigDecimal getDebtAmount() {
		return debtAmount;
	}

	/**
	 * @param debtAmount the debtAmount to set
	 */
	public void setDebtAmount(BigDecimal debtAmount) {
		this.debtAmount = debtAmount;
	}

	@Override
	public String toString() {
		// Nested credentials print through RequiredCredential's own toString; a null field prints
		// as "null".
		return "ResponseVoucherPurchaseSimulation [oprId=" + oprId + ", status=" + status + ", logId=" + logId
				+ ", reqCred=" + reqCred + ", reqCred2=" + reqCred2 + ", operDate=" + operDate + ", operationNum="
				+ operationNum + ", commission=" + commission + ", reference=" + reference + ", voucherCode="
				+ voucherCode + ", amountEnergy=" + amountEnergy + ", vat=" + vat + ", debt=" + debt + ", radioRate="
				+ radioRate + ", garbageRate=" + garbageRate + ", energy=" + energy + ", paymentReference="
				+ paymentReference + ", receiptNumber=" + receiptNumber + "]";
	}
}
