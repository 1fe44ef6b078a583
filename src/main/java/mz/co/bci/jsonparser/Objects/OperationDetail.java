/*
 * Holds the details of one banking operation as a mutable bean with one BigDecimal amount and
 * thirty String fields. Values go in either all at once through the positional constructor or one
 * at a time through setters. They come out through getters or through the toString dump. No method
 * parses, converts or checks any value, so each field keeps exactly what the caller passed,
 * including null or empty text.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class OperationDetail implements Serializable {

	/**
	 * Fixed version number for Java serialization. Changing it makes instances serialized earlier
	 * fail to deserialize with InvalidClassException. PaymentEntity, PrePaidCardStatement and
	 * ScheduledMovement use the same number without conflict, because the check only compares a
	 * stream against the class of the same name.
	 */
	private static final long serialVersionUID = -1714574377668542880L;
	private String contaDebitar;
	private String contaCreditar;
	private String nomeTitular1;
	/**
	 * This is the only field with a numeric type. Every other field is a String, so any number or
	 * date in them stays text, and the caller has to parse it before comparing or doing
	 * arithmetic.
	 */
	private BigDecimal valor;
	private String email;
	private String tipoTransf;
	private String dataTransf;
	private String descricao;
	private String dataVencimento;
	private String period;
	private String nibDest;
	private String nomeBenef;
	private String descricaoOrd;
	private String descricaoBenef;
	private String entidade;
	private String referencia;
	private String moeda;
	private String descricaoRecarga;
	private String telefone;
	private String campoAdicional;
	private String valorAdicional;
	private String referenciaRecarga;
	private String codigoRecarga;
	private String valorEnergia;
	private String iva;
	private String divida;
	private String taxaRadio;
	private String taxaLixo;
	private String energia;
	private String referenciaPagamento;
	private String numeroRecibo;

	/**
	 * Assigns each argument to the field of the same position in declaration order. Thirty of the
	 * thirty-one parameters are Strings, so swapping two of them still compiles and silently
	 * stores each value in the wrong field. For example, passing numeroRecibo in the
	 * referenciaPagamento slot is not caught anywhere, so callers must match this order exactly.
	 */
	public OperationDetail(String contaDebitar, String contaCreditar,
			String nomeTitular1, BigDecimal valor, String email,
			String tipoTransf, String dataTransf, String descricao,
			String dataVencimento, String period, String nibDest,
			String nomeBenef, String descricaoOrd, String descricaoBenef,
			String entidade, String referencia, String moeda,
			String descricaoRecarga, String telefone, String campoAdicional,
			String valorAdicional, String referenciaRecarga,
			String codigoRecarga, String valorEnergia, String iva,
			String divida, String taxaRadio, String taxaLixo, String energia,
			String referenciaPagamento, String numeroRecibo) {
		// The explicit call only runs Object's constructor, which Java would call implicitly
		// anyway.
		super();
		this.contaDebitar = contaDebitar;
		this.contaCreditar = contaCreditar;
		this.nomeTitular1 = nomeTitular1;
		this.valor = valor;
		this.email = email;
		this.tipoTransf = tipoTransf;
		this.dataTransf = dataTransf;
		this.descricao = descricao;
		this.dataVencimento = dataVencimento;
		this.period = period;
		this.nibDest = nibDest;
		this.nomeBenef = nomeBenef;
		this.descricaoOrd = descricaoOrd;
		this.descricaoBenef = descricaoBenef;
		this.entidade = entidade;
		this.referencia = referencia;
		this.moeda = moeda;
		this.descricaoRecarga = descricaoRecarga;
		this.telefone = telefone;
		this.campoAdicional = campoAdicional;
		this.valorAdicional = valorAdicional;
		this.referenciaRecarga = referenciaRecarga;
		this.codigoRecarga = codigoRecarga;
		this.valorEnergia = valorEnergia;
		this.iva = iva;
		this.divida = divida;
		this.taxaRadio = taxaRadio;
		this.taxaLixo = taxaLixo;
		this.energia = energia;
		this.referenciaPagamento = referenciaPagamento;
		this.numeroRecibo = numeroRecibo;
	}

	/**
	 * Getters hand back the stored reference as is, with no copy or default. A field that received
	 * null in the constructor therefore returns null.
	 */
	public String getContaDebitar() {
		return contaDebitar;
	}

	/**
	 * Setters overwrite the field with no check, so one instance can be changed after it is built.
	 * This also applies to a shared instance that another part of the program still holds.
	 */
	public void setContaDebitar(String contaDebitar) {
		this.contaDebitar = contaDebitar;
	}

	public String getContaCreditar() {
		return contaCreditar;
	}

	public void setContaCreditar(String contaCreditar) {
		this.contaCreditar = contaCreditar;
	}

	public String getNomeTitular1() {
		return nomeTitular1;
	}

	public void setNomeTitular1(String nomeTitular1) {
		this.nomeTitular1 = nomeTitular1;
	}

	/**
	 * BigDecimal is immutable, so returning this reference cannot let a caller change the stored
	 * amount. Only setValor can replace it.
	 */
	public BigDecimal getValor() {
		return valor;
	}

	/**
	 * Accepts any value, including null, zero or a negative amount, because no range check is
	 * made.
	 */
	public void setValor(BigDecimal valor) {
		this.valor = valor;
		
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTipoTransf() {
		return tipoTransf;
	}

	public void setTipoTransf(String tipoTransf) {
		this.tipoTransf = tipoTransf;
	}

	public String getDataTransf() {
		return dataTransf;
	}

	public void setDataTransf(String dataTransf) {
		this.dataTransf = dataTransf;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(String dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	/**
	 * Returned exactly as stored, without trimming or formatting.
	 */
	public String getNibDest() {
		return nibDest;
	}

	public void setNibDest(String nibDest) {
		this.nibDest = nibDest;
	}

	public String getNomeBenef() {
		return nomeBenef;
	}

	public void setNomeBenef(String nomeBenef) {
		this.nomeBenef = nomeBenef;
	}

	public String getDescricaoOrd() {
		return descricaoOrd;
	}

	public void setDescricaoOrd(String descricaoOrd) {
		this.descricaoOrd = descricaoOrd;
	}

	public String getDescricaoBenef() {
		return descricaoBenef;
	}

	public void setDescricaoBenef(String descricaoBenef) {
		this.descricaoBenef = descricaoBenef;
	}

	public String getEntidade() {
		return entidade;
	}

	public void setEntidade(String entidade) {
		this.entidade = entidade;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public String getMoeda() {
		return moeda;
	}

	public void setMoeda(String moeda) {
		this.moeda = moeda;
	}

	public String getDescricaoRecarga() {
		return descricaoRecarga;
	}

	public void setDescricaoRecarga(String descricaoRecarga) {
		this.descricaoRecarga = descricaoRecarga;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getCampoAdicional() {
		return campoAdicional;
	}

	public void setCampoAdicional(String campoAdicional) {
		this.campoAdicional = campoAdicional;
	}

	/**
	 * Kept as a String like every field except valor, so "10.50" and "10,50" are both stored
	 * unchanged.
	 */
	public String getValorAdicional() {
		return valorAdicional;
	}

	public void setValorAdicional(String valorAdicional) {
		this.valorAdicional = valorAdicional;
	}

	public String getReferenciaRecarga() {
		return referenciaRecarga;
	}

	public void setReferenciaRecarga(String referenciaRecarga) {
		this.referenciaRecarga = referenciaRecarga;
	}

	public String getCodigoRecarga() {
		return codigoRecarga;
	}

	public void setCodigoRecarga(String codigoRecarga) {
		this.codigoRecarga = codigoRecarga;
	}

	public String getValorEnergia() {
		return valorEnergia;
	}

	public void setValorEnergia(String valorEnergia) {
		this.valorEnergia = valorEnergia;
	}

	/**
	 * Stored as a String, so no rounding or scale is applied here.
	 */
	public String getIva() {
		return iva;
	}

	public void setIva(String iva) {
		this.iva = iva;
	}

	public String getDivida() {
		return divida;
	}

	public void setDivida(String divida) {
		this.divida = divida;
	}

	public String getTaxaRadio() {
		return taxaRadio;
	}

	public void setTaxaRadio(String taxaRadio) {
		this.taxaRadio = taxaRadio;
	}

	public String getTaxaLixo() {
		return taxaLixo;
	}

	public void setTaxaLixo(String taxaLixo) {
		this.taxaLixo = taxaLixo;
	}

	public String getEnergia() {
		return energia;
	}

	public void setEnergia(String energia) {
		this.energia = energia;
	}

	public String getReferenciaPagamento() {
		return referenciaPagamento;
	}

	public void setReferenciaPagamento(String referenciaPagamento) {
		this.referenciaPagamento = referenciaPagamento;
	}

	/**
	 * Accessor for the last declared field. A field added after it needs a new constructor
	 * parameter, getter, setter and toString entry to behave like the others.
	 */
	public String getNumeroRecibo() {
		return numeroRecibo;
	}

	public void setNumeroRecibo(String numeroRecibo) {
		this.numeroRecibo = numeroRecibo;
	}

	@Override
	public String toString() {
		// Concatenates every field in declaration order as name=value pairs. A null field prints
		// as the text null. valor prints through BigDecimal.toString, so a value created as new
		// BigDecimal("1E+3") prints as 1E+3, not 1000. A new field that is not added here will not
		// appear in logs.
		return "OperationDetail [contaDebitar=" + contaDebitar
				+ ", contaCreditar=" + contaCreditar + ", nomeTitular1="
				+ nomeTitular1 + ", valor=" + valor + ", email=" + email
				+ ", tipoTransf=" + tipoTransf + ", dataTransf=" + dataTransf
				+ ", descricao=" + descricao + ", dataVencimento="
				+ dataVencimento + ", period=" + period + ", nibDest="
				+ nibDest + ", nomeBenef=" + nomeBenef + ", descricaoOrd="
				+ descricaoOrd + ", descricaoBenef=" + descricaoBenef
				+ ", entidade=" + entidade + ", referencia=" + referencia
				+ ", moeda=" + moeda + ", descricaoRecarga=" + descricaoRecarga
				+ ", telefone=" + telefone + ", campoAdicional="
				+ campoAdicional + ", valorAdicional=" + valorAdicional
				+ ", referenciaRecarga=" + referenciaRecarga
				+ ", codigoRecarga=" + codigoRecarga + ", valorEnergia="
				+ valorEnergia + ", iva=" + iva + ", divida=" + divida
				+ ", taxaRadio=" + taxaRadio + ", taxaLixo=" + taxaLixo
				+ ", energia=" + energia + ", referenciaPagamento="
				+ referenciaPagamento + ", numeroRecibo=" + numeroRecibo + "]";
	}

	

}
