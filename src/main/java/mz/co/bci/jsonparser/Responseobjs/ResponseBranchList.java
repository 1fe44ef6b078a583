/*
 * Response holding a list of Branch values. The getter returns the stored list, which may be null.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.Branch;

public class ResponseBranchList extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 1459921318691138589L;
	private List<Branch> branchList;

	public List<Branch> getBranchList() {
		return branchList;
	}

}
