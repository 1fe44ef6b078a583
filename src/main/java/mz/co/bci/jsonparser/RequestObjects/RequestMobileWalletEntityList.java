/*
 * Empty serializable request whose only member is its fixed stream version id.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class RequestMobileWalletEntityList implements Serializable{

	private static final long serialVersionUID = 1L;
}
