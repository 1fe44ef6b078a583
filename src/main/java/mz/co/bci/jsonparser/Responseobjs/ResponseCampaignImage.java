/*
 * Keeps a campaign image and its campaign id together.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.File;
import java.io.Serializable;

/**
 * A campaign image saved to a file by GetImageSpiceRequest.
 */
public class ResponseCampaignImage extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 1766963905884766589L;
	private File file;
	private String campaignId;

	/**
	 * Stores the File reference itself, not its contents, unlike the PDF responses that read their
	 * file through readFile. Type and message stay null.
	 */
	public ResponseCampaignImage(File file, String campaignId) {
		super();
		this.file = file;
		this.campaignId = campaignId;
	}

	public File getFile() {
		return file;
	}

	public String getCampaignId() {
		return campaignId;
	}

}
