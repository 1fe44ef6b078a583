/*
 * Holds one authorization record as three raw strings for the user, the date and time, and the
 * type. None of these strings is parsed or checked. Values are fixed at construction and can later
 * be replaced through setters.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class OperationDetailAuthorizers implements Serializable{

	private static final long serialVersionUID = 3260811168921871058L;
	private String userAut;
	private String dataHoraAut;
	private String tipoAut;

	
	
	/**
	 * There is no no-argument constructor, so every instance is built with all three values, and
	 * any of them may be null.
	 */
	public OperationDetailAuthorizers(String userAut, String dataHoraAut,
			String tipoAut) {
		super();
		this.userAut = userAut;
		this.dataHoraAut = dataHoraAut;
		this.tipoAut = tipoAut;
	}

	public String getUserAut() {
		return userAut;
	}

	public void setUserAut(String userAut) {
		this.userAut = userAut;
	}

	public String getDataHoraAut() {
		return dataHoraAut;
	}

	public void setDataHoraAut(String dataHoraAut) {
		this.dataHoraAut = dataHoraAut;
	}

	public String getTipoAut() {
		return tipoAut;
	}

	public void setTipoAut(String tipoAut) {
		this.tipoAut = tipoAut;
	}

}
