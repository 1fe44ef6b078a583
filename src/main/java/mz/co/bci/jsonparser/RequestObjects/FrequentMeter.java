/*
 * Read-only record of a frequent meter: an id, a number, a description, a numeric type and that
 * type's description text. There are no setters or constructor, so the fields stay 0 or null
 * unless something writes them directly.
 */
package mz.co.bci.jsonparser.RequestObjects;

import java.io.Serializable;

public class FrequentMeter implements Serializable {

	private static final long serialVersionUID = -2154402421206573442L;
	private int id;
	private String numero;
	private String descricao;
	private long tipo;
	private String descricaoTipo;

	public int getId() {
		return id;
	}

	public String getNumero() {
		return numero;
	}

	public String getDescricao() {
		return descricao;
	}

	public long getTipo() {
		return tipo;
	}

	public String getDescricaoTipo() {
		return descricaoTipo;
	}

}
