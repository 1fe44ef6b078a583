/*
 * A campaign with getters only. PubsData.toCampaign builds one through Gson from JSON keys named
 * after these fields, so renaming a field breaks that mapping.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class CampaignList implements Serializable {

	private static final long serialVersionUID = -597445135170264107L;
	private String campaignId;
	private int busModId;
	private String targetUrl;
	private String lastImageUpdateDate;

	public String getCampaignId() {
		return campaignId;
	}

	public int getBusModId() {
		return busModId;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getLastImageUpdateDate() {
		return lastImageUpdateDate;
	}

}
