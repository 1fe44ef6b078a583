package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

/*************************************************************
 * Object to pass in the request of the                      *
 *  Enable Loyalty                                           *
 *  fields necessary to do the operation                     *
 *  that will be converted to json                           *
 *                                                           *
 *************************************************************/

public class RequestEnableLoyalty extends RequestOperation implements Serializable{


}
