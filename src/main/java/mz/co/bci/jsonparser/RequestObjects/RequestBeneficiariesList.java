package mz.co.bci.jsonparser.RequestObjects;

/*************************************************************
 * Object to pass in the request of the                      *
 *  Beneficiaries List                                       *
 *  fields necessary to do the operation                     *
 *  that will be converted to json                           *
 *                                                           *
 *************************************************************/

public class RequestBeneficiariesList{
	
}
