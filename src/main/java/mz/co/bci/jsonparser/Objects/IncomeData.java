/*
 * Serializable mutable record of income details: an activity code, a contract-type code and
 * whether other sources exist, with named int constants for the allowed codes.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class IncomeData implements Serializable{

	public static final int EMPLOYED=1;
	public static final int SELF_EMPLOYED=2;
	public static final int OTHER=3;

	public static final int CONTRACT_TYPE_DETERMINED=1;
	public static final int CONTRACT_TYPE_FORMAL_UNDETERMINED=2;
	public static final int CONTRACT_TYPE_INFORMAL_UNDETERMINED=3;

	/**
	 * Meant to hold EMPLOYED, SELF_EMPLOYED or OTHER; it starts at 0, which matches none of them,
	 * and the setter accepts any int.
	 */
	private int professionalActivity;

	/**
	 * Likewise starts at 0 until set to one of the CONTRACT_TYPE_ constants.
	 */
	private int contractType;

	private boolean haveOtherSources;



	public IncomeData() {

	}


	public int getProfessionalActivity() {
		return professionalActivity;
	}

	public void setProfessionalActivity(int professionalActivity) {
		this.professionalActivity = professionalActivity;
	}



	public int getContractType() {
		return contractType;
	}

	public void setContractType(int contractType) {
		this.contractType = contractType;
	}

	public boolean haveOtherSources() {
		return haveOtherSources;
	}

	public void setHaveOtherSources(boolean haveOtherSources) {
		this.haveOtherSources = haveOtherSources;
	}


}
