/*
 * Wraps a list of ScheduledMovement values in a serializable ResponseObjects subtype. The
 * constructor and the setter store the given list reference as is, so later changes to that list
 * are visible through getMovLst.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.ScheduledMovement;

public class ResponseScheduledMovements extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 2781259414627051038L;

	private List<ScheduledMovement> movLst;

	/**
	 * @param movLst
	 */
	public ResponseScheduledMovements(List<ScheduledMovement> movLst) {
		super();
		this.movLst = movLst;
	}

	/**
	 * @return the movLst
	 */
	public List<ScheduledMovement> getMovLst() {
		return movLst;
	}

	/**
	 * @param movLst the movLst to set
	 */
	public void setMovLst(List<ScheduledMovement> movLst) {
		this.movLst = movLst;
	}
}
