/*
 * Holds a list of FrequentMeter entries. The list starts as an empty ArrayList, so getList returns
 * a list rather than null unless setList was given null.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.jsonparser.RequestObjects.FrequentMeter;

public class ResponseMeterList extends ResponseObjects implements Serializable {

	private List<FrequentMeter> list =  new ArrayList<FrequentMeter>();

	public List<FrequentMeter> getList() {
		return list;
	}

	public void setList(List<FrequentMeter> list) {
		this.list = list;
	}
	
}
