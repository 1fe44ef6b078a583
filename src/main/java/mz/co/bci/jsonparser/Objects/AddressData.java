/*
 * Empty Serializable class; with no declared serialVersionUID, Java computes one from its
 * structure.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class AddressData implements Serializable {

}
