/*
 * Response holding a list of Product values. The getter returns the stored list itself, which may
 * be null.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.Product;

public class ResponseAvailableProductsList extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -358447758129888500L;
	private List<Product> productsLst;

	public List<Product> getProductsLst() {
		return productsLst;
	}

}
