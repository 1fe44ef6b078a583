/*
 * A province, district and city tree for the address fields of the data update flow. Each level
 * holds an id, a description and, above the city level, a list of the next level down. Provinces
 * have only getters, while districts and cities can have their id and description changed.
 */
package mz.co.bci.jsonparser.Responseobjs.updateData;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Responseobjs.ResponseObjects;

public class ResponseProvinceList extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 566437490333218226L;
	/**
	 * There is no setter for provinces, so the list is null until it is filled from outside this
	 * class.
	 */
	private List<Province> provinces;

	public List<Province> getProvinces() {
		return provinces;
	}

	public static class Province implements Serializable {

		private static final long serialVersionUID = 1084109743797504845L;
		private String id;
		private String description;
		/**
		 * The Province constructor sets only the id and description, so a Province built in code
		 * has null districts; walkers of the tree must check before iterating.
		 */
		private List<District> districts;

		public Province(String id, String description) {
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

		public List<District> getDistricts() {
			return districts;
		}

		public static class District implements Serializable {

			private static final long serialVersionUID = 2021151527812247425L;
			private String id;
			private String description;
			/**
			 * Like districts, this list has no setter and stays null unless filled from outside,
			 * even when the id and description have been set.
			 */
			private List<City> cities;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getDescription() {
				return description;
			}

			public void setDescription(String description) {
				this.description = description;
			}

			public List<City> getCities() {
				return cities;
			}

			public static class City implements Serializable {

				private static final long serialVersionUID = -619845586752872982L;
				private String id;
				private String description;

				public String getId() {
					return id;
				}

				public void setId(String id) {
					this.id = id;
				}

				public String getDescription() {
					return description;
				}

				public void setDescription(String description) {
					this.description = description;
				}

			}

		}

	}

}
