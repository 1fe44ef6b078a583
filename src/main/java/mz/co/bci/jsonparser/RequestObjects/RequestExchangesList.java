/*
 * Declares an empty request type with no fields or methods of its own.
 */
package mz.co.bci.jsonparser.RequestObjects;

public class RequestExchangesList {

}
