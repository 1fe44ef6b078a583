package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.TransactionGroupType;
import mz.co.bci.jsonparser.Objects.TransactionType;

/**
 * Holds transaction types and their groups as two independent lists; nothing here links an entry
 * to its group.
 */
public class ResponseTransactionsTypesList extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = -802555402865403791L;

	/**
	 * @param trxList
	 * @param groupLst
	 */
	public ResponseTransactionsTypesList(List<TransactionType> trxList, List<TransactionGroupType> groupLst) {
		// Both lists are kept by reference, not copied. The fields declared below can still be
		// assigned here, because field declaration order does not limit constructor access.
		super();
		this.trxList = trxList;
		this.groupLst = groupLst;
	}

	private List<TransactionType> trxList;
	private List<TransactionGroupType> groupLst;

	/**
	 * @return the trxList
	 */
	public List<TransactionType> getTrxList() {
		return trxList;
	}

	/**
	 * @param trxList the trxList to set
	 */
	public void setTrxList(List<TransactionType> trxList) {
		this.trxList = trxList;
	}

	/**
	 * @return the groupLst
	 */
	public List<TransactionGroupType> getGroupLst() {
		return groupLst;
	}

	/**
	 * @param groupLst the groupLst to set
	 */
	public void setGroupLst(List<TransactionGroupType> groupLst) {
		this.groupLst = groupLst;
	}

}
