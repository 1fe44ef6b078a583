/*
 * A service of a Dealer, with its Package list, a mandatory flag kept as a string, and a
 * regularExpression string that this class never compiles or applies.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.util.List;

public class Service implements Serializable {

	private static final long serialVersionUID = -251599345067833618L;
	private int id;
	private String description;
	private String mandatory;
	private String regularExpression;
	private List<Package> packageList;

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getMandatory() {
		return mandatory;
	}

	public String getRegularExpression() {
		return regularExpression;
	}

	public List<Package> getPackageList() {
		return packageList;
	}

}
