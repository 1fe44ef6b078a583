package mz.co.bci.jsonparser.RequestObjects;

/*************************************************************
 * Object to pass in the request of the                      *
 *  Debit Cards List                                         *
 *  fields necessary to do the operation                     *
 *  that will be converted to json                           *
 *                                                           *
 *************************************************************/

public class RequestDebitCardsList{

}
