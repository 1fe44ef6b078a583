/*
 * Request bean for a contract lookup. Its three string fields start with preset defaults that the
 * setters may replace.
 */
package mz.co.bci.jsonparser.RequestObjects;

public class RequestTVCaboLookup {

	/**
	 * A primitive long, so it reads 0 until setContractNo is called.
	 */
	private long contractNo;

	private String tvEntity = "TVCABO";

	private String tvPackage = "TVC01";

	private String entity = "RAKI";

	public String getTvEntity() {
		return tvEntity;
	}

	public void setTvEntity(String tvEntity) {
		this.tvEntity = tvEntity;
	}

	public long getContractNo() {
		return contractNo;
	}

	public void setContractNo(long contractNo) {
		this.contractNo = contractNo;
	}

	public String getTvPackage() {
		return tvPackage;
	}

	public void setTvPackage(String tvPackage) {
		this.tvPackage = tvPackage;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

}
