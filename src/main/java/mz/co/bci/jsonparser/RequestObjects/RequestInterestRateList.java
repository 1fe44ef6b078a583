package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

/*************************************************************
 ** Object to pass in the request of the                    **
 **  Interest Rate List                                     **
 **  fields necessary to do the operation                   **
 **  that will be converted to json                         **
 **                                                        **
 *************************************************************/

public class RequestInterestRateList implements Serializable{
	
	/**
	 * A fixed value keeps serialized instances readable across builds until the fields change
	 * incompatibly.
	 */
	private static final long serialVersionUID = -4029581954120692027L;
	
	private String prod;
	private String comp;
	
	/**
	 * Both values are stored as given, with no null or empty check. super() runs Object's
	 * constructor.
	 */
	public RequestInterestRateList(String prod, String comp){
		super();
		this.prod = prod;
		this.comp = comp;
	}
	
	public String getProd() {
		return prod;
	}
	
	public void setProd(String prod) {
		this.prod = prod;
	}
	
	public String getComp() {
		return comp;
	}
	
	public void setComp(String comp) {
		this.comp = comp;
	}
	
}
