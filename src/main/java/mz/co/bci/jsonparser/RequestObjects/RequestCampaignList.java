package mz.co.bci.jsonparser.RequestObjects;

/*************************************************************
 * Object to pass in the request of the                      *
 *  Campaign List                                            *
 *  fields necessary to do the operation                     *
 *  that will be converted to json                           *
 *                                                           *
 *************************************************************/

public class RequestCampaignList {

	private String segmentId;
	private String dimension;

	/**
	 * Both values are stored as given, with no null or empty check. dimension is a free String,
	 * not a number.
	 */
	public RequestCampaignList(String segmentId, String dimension) {
		this.segmentId = segmentId;
		this.dimension = dimension;
	}

	public String getSegmentId() {
		return segmentId;
	}

	public void setSegmentId(String segmentId) {
		this.segmentId = segmentId;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

}
