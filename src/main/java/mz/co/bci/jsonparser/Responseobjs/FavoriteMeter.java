package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

/**
 * A saved favourite: type is the transaction code it belongs to, data the values it fills in.
 */
public class FavoriteMeter implements Serializable {

	private static final long serialVersionUID = 190696568556235019L;
	private int id;
	private String type;
	private String description;
	private FavoriteMeterData data;

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public FavoriteMeterData getData() {
		return data;
	}

	public void setData(FavoriteMeterData data) {
		this.data = data;
	}

}
