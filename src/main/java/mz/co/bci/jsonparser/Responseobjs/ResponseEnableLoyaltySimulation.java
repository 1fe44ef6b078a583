/*
 * Declares a serializable ResponseObjects subtype with no members of its own.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseEnableLoyaltySimulation extends ResponseObjects implements Serializable {
}
