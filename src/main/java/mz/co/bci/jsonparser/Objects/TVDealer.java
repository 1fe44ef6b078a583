/*
 * Top of the TV payment tree. Despite its name, serviceList holds Dealer entries.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.util.List;

public class TVDealer implements Serializable {

	private static final long serialVersionUID = 1502928842414882975L;
	private List<Dealer> serviceList;

	public List<Dealer> getServiceList() {
		return serviceList;
	}

}
