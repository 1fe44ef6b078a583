/*
 * Carries one configuration value, a transfer description prefix. There is no constructor, so the
 * value is null until setTransferDescriptionPrefix is called.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseMobileAppConfiguration extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 2456280043105189279L;

	private String transferDescriptionPrefix;

	public String getTransferDescriptionPrefix() {
		return transferDescriptionPrefix;
	}

	public void setTransferDescriptionPrefix(String transferDescriptionPrefix) {
		this.transferDescriptionPrefix = transferDescriptionPrefix;
	}

	
}
