package mz.co.bci.db;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.jsonparser.Objects.CountryCode;

/**
 * Despite the method names, codes live only in a static in-memory list and are lost with the
 * process.
 */
public class CountryCodeData {

	private final static String TAG = "CountryCodeData";
	private static List<CountryCode> countryCodesList = new ArrayList<>();
	
	/**
	 * Adds the country codes.
	 *
	 * @param codes the codes
	 */
	public static void addCountryCodes(List<CountryCode> codes) {
		Log.d(TAG, "addCountryCodes countryCodesList size: " + codes.size());
		refreshCountryCodesTable();
		for (CountryCode type : codes) {
			addCountryCodeToDatabase(type);
		}
	}

	/**
	 * Resets the country codes list.
	 */
	private static void refreshCountryCodesTable() {
		// Replaces the list rather than clearing it, so a list returned earlier by
		// getAllCountryCodes keeps its old contents.
		countryCodesList = new ArrayList<>();
	}

	/**
	 * Adds a country code to the list.
	 *
	 * @param type the country code
	 */
	private static void addCountryCodeToDatabase(CountryCode type) {
		countryCodesList.add(type);
	}

	/**
	 * Gets all country codes.
	 *
	 * @return the country codes
	 */
	public static List<CountryCode> getAllCountryCodes() {
		Log.d(TAG, "getAllCountryCodes countryCodesList size: " + countryCodesList.size());
		// Returns the live list, not a copy.
		return countryCodesList;
	}


	/**
	 * Returns a country code for a specified number
	 *
	 * @param code the number
	 * @return the CountryCode
	 */
	public static CountryCode getCountryCode(String code) {
		// Removes every '+', so "+12" and "12" look up the same entry. A null code throws
		// NullPointerException here.
		code = code.replace("+", "");
		CountryCode countryCode = new CountryCode();
		countryCode.setCode(code);
		// Matches through CountryCode.equals against a probe carrying only the code, and returns
		// the first equal element.
		int index = countryCodesList.indexOf(countryCode);
		if(index<0)
			return null;
		return countryCodesList.get(index);
	}

}
