/*
 * Serializable reply type that adds nothing to the inherited response fields.
 */
package mz.co.bci.jsonparser.Responseobjs.updateData;

import java.io.Serializable;

import mz.co.bci.jsonparser.Responseobjs.ResponseObjects;

public class ResponseFingerprintDisable extends ResponseObjects implements
		Serializable {

}
