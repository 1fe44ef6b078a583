package mz.co.bci.jsonparser.Responseobjs;

import java.io.File;
import java.io.Serializable;

/**
 * Statement document (PDF) of a card account.
 */
public class ResponseCreditCardExtract extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -1427781555979808680L;
	private byte[] file;

	/**
	 * Built by the PDF download requests with the file they saved; the document is kept as bytes.
	 */
	public ResponseCreditCardExtract(File file) {
		super();
		this.file = readFile(file);
	}

	public byte[] getFile() {
		return file;
	}

}
