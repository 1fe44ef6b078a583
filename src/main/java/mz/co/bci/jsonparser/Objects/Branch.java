/*
 * Read-only holder of a branch entry: name, type, address, region, schedule and position. Latitude
 * and longitude are kept as strings, so any map use must parse them and cope with null or text
 * that is not a number.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class Branch implements Serializable {

	private static final long serialVersionUID = 1462197752182029145L;
	private String name;
	private String branchType;
	private String address;
	private String region;
	private String schedule;
	private String latitude;
	private String longitude;

	public String getName() {
		return name;
	}

	public String getBranchType() {
		return branchType;
	}

	public String getAddress() {
		return address;
	}

	public String getRegion() {
		return region;
	}

	public String getSchedule() {
		return schedule;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

}
