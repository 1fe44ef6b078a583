/*
 * Bundles five separate response objects into one serializable result: usage conditions, service
 * info, a branch list, contacts and a campaign list. Unlike most response classes beside it, it
 * does not extend ResponseObjects.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponsePublicInfo implements Serializable {

	private static final long serialVersionUID = -1714574377668542880L;
	
	/**
	 * Each part is stored by reference. Java serialization of this object also writes every
	 * non-null part, so each part's class must itself be Serializable, or writing fails with
	 * NotSerializableException.
	 */
	private ResponseUsageConditions usageConditions;
	private ResponseServiceInfo serviceInfo;
	private ResponseBranchList branchList;
	private ResponseContacts contacts;
	private ResponseCampaignList campaignList;
	
	public ResponsePublicInfo(ResponseUsageConditions usageConditions,
			ResponseServiceInfo serviceInfo, ResponseBranchList branchList,
			ResponseContacts contacts, ResponseCampaignList campaignList) {
		// super() here calls Object's constructor, since the class has no explicit superclass.
		super();
		this.usageConditions = usageConditions;
		this.serviceInfo = serviceInfo;
		this.branchList = branchList;
		this.contacts = contacts;
		this.campaignList = campaignList;
	}

	public ResponseUsageConditions getUsageConditions() {
		return usageConditions;
	}

	public void setUsageConditions(ResponseUsageConditions usageConditions) {
		this.usageConditions = usageConditions;
	}

	public ResponseServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	public void setServiceInfo(ResponseServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	public ResponseBranchList getBranchList() {
		return branchList;
	}

	public void setBranchList(ResponseBranchList branchList) {
		this.branchList = branchList;
	}

	public ResponseContacts getContacts() {
		return contacts;
	}

	public void setContacts(ResponseContacts contacts) {
		this.contacts = contacts;
	}

	public ResponseCampaignList getCampaignList() {
		return campaignList;
	}

	public void setCampaignList(ResponseCampaignList campaignList) {
		this.campaignList = campaignList;
	}


	
}
