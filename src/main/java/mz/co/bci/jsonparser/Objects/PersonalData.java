/*
 * Read-only record of a person's name, account, birth date and tax number. Values enter only
 * through the four-argument constructor because no setters exist.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.util.Calendar;

public class PersonalData implements Serializable {

	private String fullName;
	private String account;
	private Calendar birthDate;
	private String nuit;
	
	/**
	 * Getters on an instance built this way all return null.
	 */
	public PersonalData() {
		super();
	}
	
	/**
	 * The Calendar is stored by reference. Since Calendar is mutable, later changes to the
	 * caller's object show through getBirthDate.
	 */
	public PersonalData(String fullName, String account, Calendar birthDate, String nuit) {
		super();
		this.fullName = fullName;
		this.account = account;
		this.birthDate = birthDate;
		this.nuit = nuit;
	}
	
	public String getFullName() {
		return fullName;
	}
	public Calendar getBirthDate() {
		return birthDate;
	}
	public String getNuit() {
		return nuit;
	}
	public String getAccount() {
		return account;
	}	
}
