/*
 * Carries the ids of the favourites to remove. The array is stored as passed, so later changes by
 * the caller show through.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestRemoveFavorite implements Serializable {

	private static final long serialVersionUID = -1891417163190243479L;
	private int[] ids;

	public RequestRemoveFavorite(int[] ids) {
		super();
		this.ids = ids;
	}

}
