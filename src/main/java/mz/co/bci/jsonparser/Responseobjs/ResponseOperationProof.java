package mz.co.bci.jsonparser.Responseobjs;

import java.io.File;
import java.io.Serializable;

/**
 * Proof document (PDF) of an executed operation.
 */
public class ResponseOperationProof extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -1386724726321804559L;
	private byte[] file;

	/**
	 * Built by the PDF download requests with the file they saved; the document is kept as bytes.
	 */
	public ResponseOperationProof(File file) {
		super();
		this.file = readFile(file);
	}

	public byte[] getFile() {
		return file;
	}

}
