package mz.co.bci.jsonparser.Responseobjs;

import java.io.File;
import java.io.Serializable;

/**
 * The price list document (PDF).
 */
public class ResponsePriceList extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 2054921233019331815L;
	private byte[] file;

	/**
	 * Built by the PDF download requests with the file they saved; the document is kept as bytes.
	 */
	public ResponsePriceList(File file) {
		super();
		this.file = readFile(file);
	}

	public byte[] getFile() {
		return file;
	}

}
