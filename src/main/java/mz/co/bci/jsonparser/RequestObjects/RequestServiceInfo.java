/*
 * Empty request bean with no fields and a no-argument constructor.
 */
package mz.co.bci.jsonparser.RequestObjects;

public class RequestServiceInfo {

	
	public RequestServiceInfo(){
	}


}
