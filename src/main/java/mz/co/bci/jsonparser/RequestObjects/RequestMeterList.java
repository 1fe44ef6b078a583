package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

/**
 * Asks for the customer's meters; carries no fields.
 */
public class RequestMeterList implements Serializable {

	private static final long serialVersionUID = 17224652489733709L;

}
