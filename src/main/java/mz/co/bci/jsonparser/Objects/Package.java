package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.util.List;

/**
 * A TV package of a service, with the periods it can be paid for.
 */
public class Package implements Serializable {

	private static final long serialVersionUID = -1511646678201449159L;
	private int id;
	private String description;
	private List<Period> periodList;

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public List<Period> getPeriodList() {
		return periodList;
	}

}
