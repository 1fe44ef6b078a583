package mz.co.bci.jsonparser.Responseobjs;

import java.io.File;
import java.io.Serializable;

/**
 * Account identification (NUIB) document (PDF) of a current account.
 */
public class NuibResponse extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -2233703843523722580L;
	private byte[] file;

	/**
	 * Built by the PDF download requests with the file they saved; the document is kept as bytes.
	 */
	public NuibResponse(File file) {
		super();
		this.file = readFile(file);
	}

	public byte[] getFile() {
		return file;
	}

}
