/*
 * Holds seven text values: the card pan, a processing status, a start date, an end date, a
 * movement id, a flag and a total count. The constructor sets all seven, and the accessors read or
 * replace each one with no checks.
 */
package mz.co.bci.jsonparser.RequestObjects;

public class RequestPrePaidCardStatements {

	/*
	 * pan
	 * */
	private String pan;
	
	/*
	 * processingStatus
	 * */
	private String processingStatus;
	
	/*
	 * startDate
	 * */
	private String startDate;
	
	/*
	 * endDate
	 * */
	private String endDate;
	
	/*
	 * idMov
	 * */
	private String idMov;
	
	/*
	 * flag
	 * */
	private String flag;
	
	/*
	 * totalReg
	 * */
	private String totalReg;

	/**
	 * @param pan
	 * @param processingStatus
	 * @param startDate
	 * @param endDate
	 * @param idMov
	 * @param flag
	 * @param totalReg
	 */
	public RequestPrePaidCardStatements(String pan, String processingStatus, String startDate, String endDate, String idMov, String flag, String totalReg) {
		// The parameter order matches the field order, with processingStatus second, ahead of the
		// two dates.
		super();
		this.pan = pan;
		this.processingStatus = processingStatus;
		this.startDate = startDate;
		this.endDate = endDate;
		this.idMov = idMov;
		this.flag = flag;
		this.totalReg = totalReg;
	}

	/**
	 * The accessors for pan are named CardNum. Bean-property tools therefore expose cardNum, while
	 * field-based serializers expose pan.
	 */
	public String getCardNum() {
		return pan;
	}

	public void setCardNum(String pan) {
		this.pan = pan;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getProcessingStatus() {
		return processingStatus;
	}

	public void setProcessingStatus(String processingStatus) {
		this.processingStatus = processingStatus;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getIdMov() {
		return idMov;
	}

	public void setIdMov(String idMov) {
		this.idMov = idMov;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * totalReg is a String rather than a number, so any count it carries is neither parsed nor
	 * range-checked here.
	 */
	public String getTotalReg() {
		return totalReg;
	}

	public void setTotalReg(String totalReg) {
		this.totalReg = totalReg;
	}
}
