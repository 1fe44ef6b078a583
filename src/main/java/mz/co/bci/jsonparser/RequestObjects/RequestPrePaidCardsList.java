/*
 * Empty request type with no fields; an instance carries no data.
 */
package mz.co.bci.jsonparser.RequestObjects;

public class RequestPrePaidCardsList {
	
}
