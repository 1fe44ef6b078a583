/*
 * Declares an empty class whose instances hold no data.
 */
package mz.co.bci.jsonparser.Responseobjs;

public class ResponsePendingOperationAuthorizeSimulation {

}
