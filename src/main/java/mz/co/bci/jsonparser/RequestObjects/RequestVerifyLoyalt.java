/*
 * Adds no members to the shared operation request and only marks it Serializable.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestVerifyLoyalt extends RequestOperation implements
		Serializable {

}
