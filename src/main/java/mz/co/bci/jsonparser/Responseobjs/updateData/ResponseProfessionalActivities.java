/*
 * Professional activities offered in the data update flow, each an id paired with a description.
 * The list is whatever setProfessionalActivities was last given, null before that. A
 * ProfessionalActivity has no setters, so its id and description stay as passed to the
 * constructor.
 */
package mz.co.bci.jsonparser.Responseobjs.updateData;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Responseobjs.ResponseObjects;

public class ResponseProfessionalActivities extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 1129464436416298915L;
	private List<ProfessionalActivity> professionalActivities;

	public List<ProfessionalActivity> getProfessionalActivities() {
		return professionalActivities;
	}

	public void setProfessionalActivities(List<ProfessionalActivity> professionalActivities) {
		this.professionalActivities = professionalActivities;
	}

	/**
	 * One selectable activity; two entries with the same id are still separate objects, since no
	 * equals is defined here.
	 */
	public static class ProfessionalActivity implements Serializable {

		private static final long serialVersionUID = 1124341375567938503L;
		private String id;
		private String description;

		public ProfessionalActivity(String id, String description) {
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
