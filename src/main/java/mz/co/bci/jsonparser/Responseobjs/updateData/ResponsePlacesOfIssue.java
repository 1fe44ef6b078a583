/*
 * Places where an identity document can be issued, for the data update flow, each an id paired
 * with a description. The list is whatever setPlacesOfIssue was last given, null before that. A
 * PlaceOfIssue has no setters, so its id and description stay as they were passed to the
 * constructor.
 */
package mz.co.bci.jsonparser.Responseobjs.updateData;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Responseobjs.ResponseObjects;

public class ResponsePlacesOfIssue extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -1325045009564770477L;
	private List<PlaceOfIssue> placesOfIssue;

	public List<PlaceOfIssue> getPlacesOfIssue() {
		return placesOfIssue;
	}

	public void setPlacesOfIssue(List<PlaceOfIssue> placesOfIssue) {
		this.placesOfIssue = placesOfIssue;
	}

	public static class PlaceOfIssue implements Serializable {

		private static final long serialVersionUID = 519823586307751388L;
		private String id;
		private String description;

		public PlaceOfIssue(String id, String description) {
			super();
			this.id = id;
			this.description = description;
		}

		public String getId() {
			return id;
		}

		public String getDescription() {
			return description;
		}

	}

}
