/*
 * Carries a favourite's id, type, description and FavoriteMeterData, each set through its own
 * setter. There are no getters, so this class only carries values out, and any field left unset
 * stays 0 or null.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;

public class FavoriteMeterRequest implements Serializable {

	private static final long serialVersionUID = -984269255472308252L;
	private int id;
	private String type;
	private String description;
	private FavoriteMeterData data;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setData(FavoriteMeterData data) {
		this.data = data;
	}

}
