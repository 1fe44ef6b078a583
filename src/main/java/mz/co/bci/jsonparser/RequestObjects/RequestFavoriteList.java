/*
 * Asks for the favourites of one type, which is fixed in the constructor.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestFavoriteList implements Serializable {

	private static final long serialVersionUID = -1103051016302408759L;
	private String type;
	private int lastId;

	public RequestFavoriteList(String type) {
		super();
		this.type = type;
	}

	/**
	 * lastId is 0 until this setter is called.
	 */
	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

}
