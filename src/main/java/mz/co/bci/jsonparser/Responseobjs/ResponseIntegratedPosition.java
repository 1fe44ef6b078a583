/*
 * Carries an integrated position split into assets and liabilities: one IntegratedPosition total
 * for each side plus a list of the entries on that side. The constructor sets all four fields, and
 * each field has a plain getter and setter.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.IntegratedPosition;

public class ResponseIntegratedPosition extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 2781259414627051038L;
	/**
	 * Totals are stored apart from the lists, and nothing here sums assetsLst into assetsTotal, so
	 * the two can disagree if they are set independently.
	 */
	private IntegratedPosition assetsTotal;
	private IntegratedPosition liabilitiesTotal;
	private List<IntegratedPosition> assetsLst; 
	private List<IntegratedPosition> liabilitiesLst;
	
	
	public ResponseIntegratedPosition( IntegratedPosition assetsTotal, IntegratedPosition liabilitiesTotal,
			List<IntegratedPosition> assetsLst, List<IntegratedPosition> liabilitiesLst) {
		super();
		this.assetsTotal = assetsTotal;
		this.liabilitiesTotal = liabilitiesTotal;
		this.assetsLst = assetsLst;
		this.liabilitiesLst = liabilitiesLst;
	}


	public IntegratedPosition getAssetsTotal() {
		return assetsTotal;
	}


	public void setAssetsTotal(IntegratedPosition assetsTotal) {
		this.assetsTotal = assetsTotal;
	}


	public IntegratedPosition getLiabilitiesTotal() {
		return liabilitiesTotal;
	}


	public void setLiabilitiesTotal(IntegratedPosition liabilitiesTotal) {
		this.liabilitiesTotal = liabilitiesTotal;
	}


	/**
	 * Returns the stored list itself, so a caller that adds or removes entries changes this
	 * response's contents.
	 */
	public List<IntegratedPosition> getAssetsLst() {
		return assetsLst;
	}


	public void setAssetsLst(List<IntegratedPosition> assetsLst) {
		this.assetsLst = assetsLst;
	}


	public List<IntegratedPosition> getLiabilitiesLst() {
		return liabilitiesLst;
	}


	public void setLiabilitiesLst(List<IntegratedPosition> liabilitiesLst) {
		this.liabilitiesLst = liabilitiesLst;
	}

}
