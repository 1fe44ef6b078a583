package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Error code and description sit next to the details. The class does not extend ResponseObjects
 * and declares no serialVersionUID, so Java derives one from the class shape, and any field change
 * alters it.
 */
public class ResponseTVCaboLookup implements Serializable {

	private String errorCode;
	private String errorDescription;

	/**
	 * Must stay Serializable because the outer class holds it in a non-transient field. Otherwise
	 * serializing the outer object fails with NotSerializableException.
	 */
	public static class ResponseTVCaboLookupDetails implements Serializable {
		private BigDecimal accAmt;
		private String accServices;
		private String clientName;

		/**
		 * @return the accAmt
		 */
		public BigDecimal getAccAmt() {
			return accAmt;
		}

		/**
		 * @param accAmt the accAmt to set
		 */
		public void setAccAmt(BigDecimal accAmt) {
			this.accAmt = accAmt;
		}

		/**
		 * @return the accServices
		 */
		public String getAccServices() {
			return accServices;
		}

		/**
		 * @param accServices the accServices to set
		 */
		public void setAccServices(String accServices) {
			this.accServices = accServices;
		}

		/**
		 * @return the clientName
		 */
		public String getClientName() {
			return clientName;
		}

		/**
		 * @param clientName the clientName to set
		 */
		public void setClientName(String clientName) {
			this.clientName = clientName;
		}

	}

	/**
	 * Null until set.
	 */
	private ResponseTVCaboLookupDetails lookupResultDetails;

	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return the errorDescription
	 */
	public String getErrorDescription() {
		return errorDescription;
	}

	/**
	 * @param errorDescription the errorDescription to set
	 */
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	/**
	 * @return the lookupResultDetails
	 */
	public ResponseTVCaboLookupDetails getLookupResultDetails() {
		return lookupResultDetails;
	}

	/**
	 * @param lookupResultDetails the lookupResultDetails to set
	 */
	public void setLookupResultDetails(ResponseTVCaboLookupDetails lookupResultDetails) {
		this.lookupResultDetails = lookupResultDetails;
	}

}
