package mz.co.bci.jsonparser.RequestObjects;

/*************************************************************
 * Object to pass in the request of the                      *
 *  Current Accounts List                                    *
 *  fields necessary to do the operation                     *
 *  that will be converted to json                           *
 *                                                           *
 *************************************************************/

public class RequestCurrentAccountsList{

}
