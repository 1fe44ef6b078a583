/*
 * Response holding a list of Dealer values. The getter returns the stored list, which may be null.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.Dealer;

public class ResponseMultichoiceEntityList extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -1849665269868960684L;
	private List<Dealer> dealerList;

	public List<Dealer> getDealerList() {
		return dealerList;
	}

}
