/*
 * Adds no fields or methods; it carries only what ResponseObjects defines.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseLoyaltyConsult extends ResponseObjects implements Serializable {

}
