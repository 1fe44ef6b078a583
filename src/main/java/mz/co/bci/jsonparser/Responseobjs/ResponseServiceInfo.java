/*
 * Service information as a map from text keys to text values; getInfo returns the held map itself,
 * not a copy.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.HashMap;

public class ResponseServiceInfo extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -1407674537065073393L;
	private HashMap<String, String> info;

	public HashMap<String, String> getInfo() {
		return info;
	}

}
