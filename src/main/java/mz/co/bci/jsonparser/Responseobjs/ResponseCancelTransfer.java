/*
 * Response type that adds no fields beyond what ResponseObjects provides.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseCancelTransfer extends ResponseObjects implements Serializable {

    private static final long serialVersionUID = -5930589280776998790L;

}
