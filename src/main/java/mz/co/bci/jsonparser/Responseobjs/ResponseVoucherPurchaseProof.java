/*
 * Holds a PDF proof as raw bytes on top of the inherited response fields, with a getter, a setter
 * and a string form.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.Arrays;

public class ResponseVoucherPurchaseProof extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -4207073869428919480L;
	
	private byte[] pdfProof;

	/**
	 * @return the pdfProof
	 */
	public byte[] getPdfProof() {
		return pdfProof;
	}

	/**
	 * @param pdfProof the pdfProof to set
	 */
	public void setPdfProof(byte[] pdfProof) {
		this.pdfProof = pdfProof;
	}
	
	@Override
	public String toString() {
		// Arrays.toString prints each byte as a signed number, or null when no proof was set.
		return "ResponseVoucherPurchaseProof [pdfProof=" + Arrays.toString(pdfProof) + ", getMessage()=" + getMessage()
				+ ", getType()=" + getType() + "]";
	}

}
