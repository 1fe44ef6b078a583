/*
 * Options carried inside RequestLogin. There are five boolean switches (usage conditions,
 * campaigns, service info, branch list and contacts), plus a dimension and a segment id held as
 * text. The constructor sets all seven fields. The boolean accessors use the is prefix, so bean
 * tools expose names such as obtainCampaigns.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestPublicInfo implements Serializable{
	/**
	 * Fixed stream version id; altering it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = -1714574377668542880L;

	private boolean obtainUsageConditions;
	
	private boolean obtainCampaigns;
	
	/**
	 * dimension and segmentId are the only fields that can hold null; the five booleans default to
	 * false.
	 */
	private String dimension;
	
	private String segmentId;
	
	private boolean obtainServiceInfo;
	
	private boolean obtainBranchList;
	
	private boolean obtainContacts;

	/**
	 * @param obtainUsageConditions
	 * @param obtainCampaigns
	 * @param dimension
	 * @param segmentId
	 * @param obtainServiceInfo
	 * @param obtainBranchList
	 * @param obtainContacts
	 */
	public RequestPublicInfo(boolean obtainUsageConditions, boolean obtainCampaigns, String dimension, String segmentId, boolean obtainServiceInfo, boolean obtainBranchList,
			boolean obtainContacts) {
		// The signature runs two booleans, then two Strings, then three booleans. Swapping
		// neighbours of the same type, such as obtainUsageConditions and obtainCampaigns, compiles
		// without error and flips their meaning.
		super();
		this.obtainUsageConditions = obtainUsageConditions;
		this.obtainCampaigns = obtainCampaigns;
		this.dimension = dimension;
		this.segmentId = segmentId;
		this.obtainServiceInfo = obtainServiceInfo;
		this.obtainBranchList = obtainBranchList;
		this.obtainContacts = obtainContacts;
	}

	public boolean isObtainUsageConditions() {
		return obtainUsageConditions;
	}

	public void setObtainUsageConditions(boolean obtainUsageConditions) {
		this.obtainUsageConditions = obtainUsageConditions;
	}

	public boolean isObtainCampaigns() {
		return obtainCampaigns;
	}

	public void setObtainCampaigns(boolean obtainCampaigns) {
		this.obtainCampaigns = obtainCampaigns;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getSegmentId() {
		return segmentId;
	}

	public void setSegmentId(String segmentId) {
		this.segmentId = segmentId;
	}

	public boolean isObtainServiceInfo() {
		return obtainServiceInfo;
	}

	public void setObtainServiceInfo(boolean obtainServiceInfo) {
		this.obtainServiceInfo = obtainServiceInfo;
	}

	public boolean isObtainBranchList() {
		return obtainBranchList;
	}

	public void setObtainBranchList(boolean obtainBranchList) {
		this.obtainBranchList = obtainBranchList;
	}

	public boolean isObtainContacts() {
		return obtainContacts;
	}

	public void setObtainContacts(boolean obtainContacts) {
		this.obtainContacts = obtainContacts;
	}
}
