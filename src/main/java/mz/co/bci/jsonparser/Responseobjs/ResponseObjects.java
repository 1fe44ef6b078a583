package mz.co.bci.jsonparser.Responseobjs;

import android.util.Log;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Base of every response. A response is a success when type is null; otherwise type holds the
 * error code (see controller.ErrorHandler) and message the server's text for it.
 */
public class ResponseObjects implements Serializable {

	private static final long serialVersionUID = 2288477417228718157L;
	private String type;
	private String message;

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Reads a downloaded document into memory; used by the responses built from a file.
	 */
	protected static byte[] readFile(File file) {
		if (file == null) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			Log.e("ResponseObjects", "Unable to read " + file.getName(), e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	@Override
	public String toString() {
		return "ResponseObjects [type=" + type + ", message=" + message + "]";
	}

}
