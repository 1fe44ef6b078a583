/*
 * Transaction group type holding a single read-only string, nome.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

public class TransactionGroupType implements Serializable {

	private static final long serialVersionUID = -1118260033699954956L;
	private String nome;

	public String getNome() {
		return nome;
	}

}
