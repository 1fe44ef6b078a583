/*
 * Wraps an imei, an operation type and an ambiente value for a consult biometry request on top of
 * RequestOperation. One constructor takes only the imei and the other takes nothing. The remaining
 * strings stay null until their setters run.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

/*************************************************************
 * Object to pass in the request of Consult Biometry          *
 *  fields necessary to do the operation                     *
 *                                                           *
 *************************************************************/
public class RequestConsultBiometry extends RequestOperation implements Serializable{
	private String ambiente;
	private String tipoOperacao;
	private String imei;

	public RequestConsultBiometry(String imei) {
		this.imei = imei;
	}
	
	/**
	 * Leaves imei null as well, for callers that fill every field through setters.
	 */
	public RequestConsultBiometry() {
	}
	
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getTipoOperacao() {
		return tipoOperacao;
	}
	public void setTipoOperacao(String tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}
	
}
