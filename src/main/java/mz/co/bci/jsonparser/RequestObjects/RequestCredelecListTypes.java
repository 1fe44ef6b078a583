package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

/*************************************************************
 * Object to pass in the request of the                      *
 *  Credelec List Types                                      *
 *  fields necessary to do the operation                     *
 *  that will be converted to json                           *
 *                                                           *
 *************************************************************/

public class RequestCredelecListTypes extends RequestOperation implements Serializable{

}
