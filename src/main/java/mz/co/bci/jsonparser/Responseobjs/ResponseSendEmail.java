package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

/**
 * Answer to the request that e-mails the account details; only type and message matter.
 */
public class ResponseSendEmail extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -426100385878874628L;

}
