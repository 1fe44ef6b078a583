/*
 * Converts transaction-signing data between two shapes: an ordered list of FormField display
 * descriptors and a Transaction assembled through Transaction.TransactionBuilder. A per-instance
 * map holds one FormField template for each known field name, with its title, data type, option
 * codes with localized labels, and short code. init fills that map from the Context's string
 * resources. getFormFieldsForOfflineTrx turns a comma-separated list of names into those templates
 * in the same order and adds the correlation-id field at the end. getTransactionFromFormFieldArr
 * turns such a list into a Transaction whose values record their 1-based position, and
 * getFormFieldListFromTransaction goes back the other way by placing each field at that stored
 * position. Both methods that read the map call init first, and init replaces every entry with a
 * new object, so FormField objects returned by an earlier call are no longer the ones in the map.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.formfields;

import android.content.Context;
import android.util.Log;

import com.rsa.mobile.android.authenticationsdk.activity.R;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no static state besides constants; each instance owns its own template map, so two
 * instances never share FormField objects or the values set on them.
 */
public class FormFieldManager {

	/**
	 * Log tag for the debug messages below; it is the fully qualified class name.
	 */
	private static final String TAG = FormFieldManager.class.getName();

	/**
	 *  List of Possible Values in the Transaction
	 */
	public static final String FIELD_AMOUNT = "AMOUNT";
	/**
	 * Each FIELD_ name has three roles: it is the key in fieldMap, the name stored in its
	 * FormField, and the token matched by equals() in getTransactionFromFormFieldArr and in the
	 * comma list read by getFormFieldsForOfflineTrx, so changing one string changes which input is
	 * accepted.
	 */
	public static final String FIELD_PAYEE_ACCOUNT_NICK_NAME = "PAYEE_ACCOUNT_NICK_NAME";
	public static final String FIELD_PAYEE_ACCOUNT_NUMBER = "PAYEE_ACCOUNT_NUMBER";
	public static final String FIELD_PAYEE_INTERNATIONAL_ACCOUNT_NUMBER = "PAYEE_INTERNATIONAL_ACCOUNT_NUMBER";
	public static final String FIELD_DUE_DATE = "DUE_DATE";
	public static final String FIELD_RECURRING_FREQUENCY = "RECURRING_FREQUENCY";
	public static final String FIELD_CURRENCY = "CURRENCY";
	public static final String FIELD_FROM_ACCOUNT_NICKNAME = "FROM_ACCOUNT_NICKNAME";
	public static final String FIELD_FROM_ACCOUNT_NUMBER = "FROM_ACCOUNT_NUMBER";
	public static final String FIELD_PAYEE_ROUTING_CODE = "PAYEE_ROUTING_CODE";
	public static final String FIELD_PAYEE_ACCOUNT_COUNTRY = "PAYEE_ACCOUNT_COUNTRY";
	public static final String FIELD_PAYEE_REFERENCE_CODE = "PAYEE_REFERENCE_CODE";
	public static final String FIELD_CUSTOM_FIELD = "CUSTOM_FIELD";
	public static final String FIELD_PAYEE_ACCOUNT_BANK_TYPE = "PAYEE_ACCOUNT_BANK_TYPE";
	public static final String FIELD_PAYEE_ACCOUNT_OWNERSHIP_TYPE = "PAYEE_ACCOUNT_OWNERSHIP_TYPE";
	public static final String FIELD_PAYEE_ACCOUNT_TYPE = "PAYEE_ACCOUNT_TYPE";
	public static final String FIELD_TRANSFER_MEDIUM_TYPE = "TRANSFER_MEDIUM_TYPE";
	public static final String FIELD_SCHEDULE = "SCHEDULE";
	public static final String FIELD_EXECUTION_SPEED = "EXECUTION_SPEED";
	/**
	 * The one field getFormFieldsForOfflineTrx adds without being asked, always as the last
	 * element.
	 */
	public static final String FIELD_CORRELATION_ID = "CORRELATION_ID";
	
	/**
	 *  List of Realevant IDs 
	 */
	private static final String JCODE_AMOUNT = "am";
	/**
	 * These short codes are handed to each FormField as its code; every lookup in this class goes
	 * by FIELD_ name, never by these codes.
	 */
	private static final String JCODE_PAYEE_ACCOUNT_NICK_NAME = "pn";
	private static final String JCODE_PAYEE_ACCOUNT_NUMBER = "an";
	private static final String JCODE_PAYEE_INTERNATIONAL_ACCOUNT_NUMBER = "ia";
	private static final String JCODE_DUE_DATE = "dd";
	private static final String JCODE_RECURRING_FREQUENCY = "rf";
	private static final String JCODE_CURRENCY = "cr";
	private static final String JCODE_FROM_ACCOUNT_NICKNAME = "fn";
	private static final String JCODE_FROM_ACCOUNT_NUMBER = "fa";
	private static final String JCODE_PAYEE_ROUTING_CODE = "rc";
	private static final String JCODE_PAYEE_ACCOUNT_COUNTRY = "ac";
	private static final String JCODE_PAYEE_REFERENCE_CODE = "pr";
	private static final String JCODE_CUSTOM_FIELD = "cf ";
	private static final String JCODE_PAYEE_ACCOUNT_BANK_TYPE = "ab";
	private static final String JCODE_PAYEE_ACCOUNT_OWNERSHIP_TYPE = "ao";
	private static final String JCODE_PAYEE_ACCOUNT_TYPE = "at";
	private static final String JCODE_TRANSFER_MEDIUM_TYPE = "tm";
	private static final String JCODE_SCHEDULE = "sc";
	private static final String JCODE_EXECUTION_SPEED = "es";
	private static final String JCODE_CORRELATION_ID = "COID";
	
	/**
	 * List of relevant values that could be sent in the form fields
	 */
	private static final String JCODE_PAYEE_ACCOUNT_BANK_SAME_BANK_TYPE = "SAME_BANK";
	/**
	 * These are the allowed codes of the enum fields, which init pairs with localized titles;
	 * getFormFieldListFromTransaction copies whatever value the Transaction holds and does not
	 * check it against these lists.
	 */
	private static final String JCODE_PAYEE_ACCOUNT_BANK_OTHER_BANK_TYPE = "OTHER_BANK";
	
	private static final String JCODE_PAYEE_ACCOUNT_OWNERSHIP_ME_TO_ME = "ME_TO_ME";
	private static final String JCODE_PAYEE_ACCOUNT_OWNERSHIP_ME_TO_YOU = "ME_TO_YOU";
	
	private static final String JCODE_PAYEE_ACCOUNT_BILLER_TYPE = "BILLER";
	private static final String JCODE_PAYEE_ACCOUNT_PERSONAL_ACCOUNT_TYPE = "PERSONAL_ACCOUNT";
	
	private static final String JCODE_TRANSFER_MEDIUM_INTERNAL_TYPE = "INTERNAL";
	private static final String JCODE_TRANSFER_MEDIUM_BILLPAY_MAIL_TYPE = "BILLPAY_MAIL";
	private static final String JCODE_TRANSFER_MEDIUM_BILLPAY_ELEC_TYPE = "BILLPAY_ELEC";
	private static final String JCODE_TRANSFER_MEDIUM_BALANCE_TRANSFER_TYPE = "BALANCE_TRANSFER";
	private static final String JCODE_TRANSFER_MEDIUM_ACH_TYPE = "ACH";
	private static final String JCODE_TRANSFER_MEDIUM_WIRE_TYPE = "WIRE";
	private static final String JCODE_TRANSFER_MEDIUM_INTL_WIRE_TYPE = "INTL_WIRE";
	private static final String JCODE_TRANSFER_MEDIUM_CHECK_TYPE = "CHECK";
	
	private static final String JCODE_SCHEDULE_IMMEDIATE = "IMMEDIATE";
	private static final String JCODE_SCHEDULE_SCHEDULED = "SCHEDULED";
	private static final String JCODE_SCHEDULE_RECURRING = "RECURRING";
	
	private static final String JCODE_EXECUTION_SPEED_SEVERAL_DAYS = "SEVERAL_DAYS";
	private static final String JCODE_EXECUTION_SPEED_OVER_NIGHT = "OVER_NIGHT";
	private static final String JCODE_EXECUTION_SPEED_FEW_HOURS = "FEW_HOURS";
	private static final String JCODE_EXECUTION_SPEED_REAL_TIME = "REAL_TIME";

	// HashMap used to hold a mapping of all possible form field values. Helper methods are provided
	// to retrieve the correct formField type for a specific transaction
	private HashMap<String, FormField> fieldMap = new HashMap<String, FormField>();

	/**
	 * Initialize the its map of all possible values for the form fields
	 * @param ctx
	 */
	private void init(Context ctx) {
		// Every call rebuilds all twenty entries with new FormField objects, and put replaces the
		// previous object under the same key, so setValue or setEditable changes made to a
		// template do not survive the next init. Each title is read through ctx, so ctx must not
		// be null.
		fieldMap.put(FIELD_AMOUNT, new FormField(FIELD_AMOUNT, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_amount_title), 
				FormFieldType.TYPE_NUMBER, null, null, null, JCODE_AMOUNT, false));
		fieldMap.put(FIELD_PAYEE_ACCOUNT_NICK_NAME, new FormField(FIELD_PAYEE_ACCOUNT_NICK_NAME, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_payeeaccountnickname_title), 
				FormFieldType.TYPE_STRING, null, null, null, JCODE_PAYEE_ACCOUNT_NICK_NAME, false));
		fieldMap.put(FIELD_PAYEE_ACCOUNT_NUMBER, new FormField(FIELD_PAYEE_ACCOUNT_NUMBER, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_payeeaccountnumber_title), 
				FormFieldType.TYPE_STRING, null, null, null, JCODE_PAYEE_ACCOUNT_NUMBER, false));
		fieldMap.put(FIELD_PAYEE_INTERNATIONAL_ACCOUNT_NUMBER, new FormField(FIELD_PAYEE_INTERNATIONAL_ACCOUNT_NUMBER, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_payeeinternationalaccountnumber_title), 
				FormFieldType.TYPE_STRING, null, null, null, JCODE_PAYEE_INTERNATIONAL_ACCOUNT_NUMBER, false));
		fieldMap.put(FIELD_DUE_DATE, new FormField(FIELD_DUE_DATE, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_duedate_title), 
				FormFieldType.TYPE_DATE, null, null, null, JCODE_DUE_DATE, false));
		fieldMap.put(FIELD_RECURRING_FREQUENCY, new FormField(FIELD_RECURRING_FREQUENCY, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_recurringfrequency_title), 
				FormFieldType.TYPE_STRING, null, null, null, JCODE_RECURRING_FREQUENCY, false));		
		fieldMap.put(FIELD_CURRENCY, new FormField(FIELD_CURRENCY, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_currency_title), 
				FormFieldType.TYPE_STRING, null, null, null, JCODE_CURRENCY, false));
		fieldMap.put(FIELD_FROM_ACCOUNT_NICKNAME, new FormField(FIELD_FROM_ACCOUNT_NICKNAME, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_fromaccountnickname_title), 
				FormFieldType.TYPE_STRING, null, null, null, JCODE_FROM_ACCOUNT_NICKNAME, false));
		fieldMap.put(FIELD_FROM_ACCOUNT_NUMBER, new FormField(FIELD_FROM_ACCOUNT_NUMBER, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_fromaccountnumber_title), 
				FormFieldType.TYPE_STRING, null, null, null, JCODE_FROM_ACCOUNT_NUMBER, false));		
		fieldMap.put(FIELD_PAYEE_ROUTING_CODE, new FormField(FIELD_PAYEE_ROUTING_CODE, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_payeeroutingcode_title), 
				FormFieldType.TYPE_STRING, null, null, null, JCODE_PAYEE_ROUTING_CODE, false));
		fieldMap.put(FIELD_PAYEE_ACCOUNT_COUNTRY, new FormField(FIELD_PAYEE_ACCOUNT_COUNTRY, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_payeeaccountcountry_title), 
				FormFieldType.TYPE_STRING, null, null, null, JCODE_PAYEE_ACCOUNT_COUNTRY, false));
		fieldMap.put(FIELD_PAYEE_REFERENCE_CODE, new FormField(FIELD_PAYEE_REFERENCE_CODE, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_payeereferencecode_title), 
				FormFieldType.TYPE_STRING, null, null, null, JCODE_PAYEE_REFERENCE_CODE, false));		
		fieldMap.put(FIELD_CUSTOM_FIELD, new FormField(FIELD_CUSTOM_FIELD, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_customfield_title), 
				FormFieldType.TYPE_STRING, null, null, null, JCODE_CUSTOM_FIELD, false));		
		// For enum fields the fourth argument lists option codes and the fifth lists their titles
		// at the same positions: OTHER_BANK at index 0 pairs with the other-bank title at index 0.
		// Reordering one array without the other mismatches code and label.
		fieldMap.put(FIELD_PAYEE_ACCOUNT_BANK_TYPE, new FormField(FIELD_PAYEE_ACCOUNT_BANK_TYPE, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_payeeaccountbanktype_title), 
				FormFieldType.TYPE_ENUM,
				new String[]{JCODE_PAYEE_ACCOUNT_BANK_OTHER_BANK_TYPE, JCODE_PAYEE_ACCOUNT_BANK_SAME_BANK_TYPE}, 
				new String[]{ctx.getResources().getString(R.string.rsa_trx_sgn_payeeaccountbanktype_otherbank_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_payeeaccountbanktype_samebank_title)}, 
				null, JCODE_PAYEE_ACCOUNT_BANK_TYPE, false));
		fieldMap.put(FIELD_PAYEE_ACCOUNT_OWNERSHIP_TYPE, new FormField(FIELD_PAYEE_ACCOUNT_OWNERSHIP_TYPE, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_payeeaccountownershiptype_title), 
				FormFieldType.TYPE_ENUM, 
				new String[]{JCODE_PAYEE_ACCOUNT_OWNERSHIP_ME_TO_ME, JCODE_PAYEE_ACCOUNT_OWNERSHIP_ME_TO_YOU}, 
				new String[]{ctx.getResources().getString(R.string.rsa_trx_sgn_payeeaccountownershiptype_me_to_me_title), 
				ctx.getResources().getString(R.string.rsa_trx_sgn_payeeaccountownershiptype_me_to_you_title)}, 
				null, JCODE_PAYEE_ACCOUNT_OWNERSHIP_TYPE, false));				
		fieldMap.put(FIELD_PAYEE_ACCOUNT_TYPE, new FormField(FIELD_PAYEE_ACCOUNT_TYPE, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_payeeaccounttype_title), 
				FormFieldType.TYPE_ENUM, 
				new String[]{JCODE_PAYEE_ACCOUNT_BILLER_TYPE, JCODE_PAYEE_ACCOUNT_PERSONAL_ACCOUNT_TYPE}, 
				new String[]{ctx.getResources().getString(R.string.rsa_trx_sgn_payeeaccounttype_biller_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_payeeaccounttype_personal_account_title)}, 
				null, JCODE_PAYEE_ACCOUNT_TYPE, false));				
		// Eight transfer-medium codes and eight titles, matched index for index; adding a medium
		// means adding to both arrays at the same position.
		fieldMap.put(FIELD_TRANSFER_MEDIUM_TYPE, new FormField(FIELD_TRANSFER_MEDIUM_TYPE, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_transfermediumtype_title), 
				FormFieldType.TYPE_ENUM, 
				new String[]{JCODE_TRANSFER_MEDIUM_INTERNAL_TYPE, JCODE_TRANSFER_MEDIUM_BILLPAY_MAIL_TYPE,
				JCODE_TRANSFER_MEDIUM_BILLPAY_ELEC_TYPE, JCODE_TRANSFER_MEDIUM_BALANCE_TRANSFER_TYPE,
				JCODE_TRANSFER_MEDIUM_ACH_TYPE, JCODE_TRANSFER_MEDIUM_WIRE_TYPE, JCODE_TRANSFER_MEDIUM_INTL_WIRE_TYPE,
				JCODE_TRANSFER_MEDIUM_CHECK_TYPE}, 
				new String[]{ctx.getResources().getString(R.string.rsa_trx_sgn_transfermediumtype_internal_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_transfermediumtype_billpay_mail_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_transfermediumtype_billpay_elec_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_transfermediumtype_balance_transfer_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_transfermediumtype_ach_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_transfermediumtype_wire_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_transfermediumtype_intl_wire_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_transfermediumtype_check_title)}, 
				null, JCODE_TRANSFER_MEDIUM_TYPE, false));				
		// Three schedule codes paired with three titles in the same order.
		fieldMap.put(FIELD_SCHEDULE, new FormField(FIELD_SCHEDULE, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_schedule_title), 
				FormFieldType.TYPE_ENUM, 
				new String[]{JCODE_SCHEDULE_IMMEDIATE, JCODE_SCHEDULE_SCHEDULED, JCODE_SCHEDULE_RECURRING}, 
				new String[]{ctx.getResources().getString(R.string.rsa_trx_sgn_schedule_immediate_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_schedule_scheduled_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_schedule_recurring_title)}, 
				null, JCODE_SCHEDULE, false));
		// Four execution-speed codes paired with four titles in the same order.
		fieldMap.put(FIELD_EXECUTION_SPEED, new FormField(FIELD_EXECUTION_SPEED, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_executiontype_title), 
				FormFieldType.TYPE_ENUM, 
				new String[]{JCODE_EXECUTION_SPEED_SEVERAL_DAYS, JCODE_EXECUTION_SPEED_OVER_NIGHT, 
				JCODE_EXECUTION_SPEED_FEW_HOURS, JCODE_EXECUTION_SPEED_REAL_TIME}, 
				new String[]{ctx.getResources().getString(R.string.rsa_trx_sgn_executiontype_several_days_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_executiontype_over_night_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_executiontype_few_hours_title),
				ctx.getResources().getString(R.string.rsa_trx_sgn_executiontype_real_time_title)}, 
				null, JCODE_EXECUTION_SPEED, false));					
		// Correlation id is a number-type field, like AMOUNT.
		fieldMap.put(FIELD_CORRELATION_ID, new FormField(FIELD_CORRELATION_ID, 
				ctx.getResources().getString(R.string.rsa_trx_sgn_correlationid_title), 
				FormFieldType.TYPE_NUMBER, null, null, null, JCODE_CORRELATION_ID, false));		
	}
	
	/**
	 *  Used to retrieve an ordered array of formField objects 
	 *  @param giveFormFieldNames  It is assumed that this comes in a comma delimited format i.e AMOUNT,FROM_ACCOUNT
	 *  @param ctx   The application context
	 *  @return This returns an array of FormField objects. 
	 *  As with the incoming list, they are in the order that they appear i.e the first element is the first field. 
	 */
	public ArrayList getFormFieldsForOfflineTrx(String giveFormFieldNames, Context ctx) {
		// init must run first because the map starts empty; it also needs ctx for the titles.
		// Because init replaces every template, repeated calls return new FormField objects each
		// time.
		init(ctx);
		ArrayList<FormField> retFormFieldArray = new ArrayList<FormField>();
		
		// On null or empty input the loop is skipped and the result holds only the correlation-id
		// field.
		if(giveFormFieldNames != null && !giveFormFieldNames.isEmpty()) {
			// Splits on bare commas with no trimming, so "AMOUNT, CURRENCY" yields " CURRENCY",
			// which matches no key. A trailing comma adds nothing, since String.split drops
			// trailing empty strings.
			String []decodedFormFileds = giveFormFieldNames.split(",");
	
			for (String arrKey : decodedFormFileds) {
				Log.d(TAG, "Retrieving value for " + arrKey);
				// fieldMap.get returns null for a name it does not hold, and that null is added as
				// is, which keeps the list the same length as the input. A name given twice adds
				// the same FormField object twice, so setting a value through one element also
				// changes the other.
				retFormFieldArray.add(fieldMap.get(arrKey));
			}
		}			
	
		// The correlation id goes last whatever came before, so two names produce three elements.
		// If CORRELATION_ID was also named in the input, the same object appears twice.
		retFormFieldArray.add(fieldMap.get(FIELD_CORRELATION_ID));
		// The logged size counts any null elements added for names the map does not hold.
		Log.d(TAG, "Returning Values for formFieldArray" + retFormFieldArray.size());
 
		return retFormFieldArray;
	}
	
	
	/**
	 *  Gets a Transaction object a form a form field list
	 *  @param formFieldArr   An order list of Form Items 
	 *  @return The Transaction built from the form fields, each value carrying its position in the list as its order. 
	 */
	public Transaction getTransactionFromFormFieldArr(ArrayList<FormField> formFieldArr) {
		// The builder collects each value; the transaction returned at the end comes from a second
		// build of this builder.
		Transaction.TransactionBuilder txB = new Transaction.TransactionBuilder();
		// Transaction's value types are inner classes, so each needs an enclosing Transaction
		// instance. This early build from the still-empty builder supplies that instance for the
		// tx.new expressions below; it is not the transaction that is returned.
		Transaction tx = txB.build();
		
		SimpleDateFormat dateFormatter = new SimpleDateFormat("ddMMyyyy");
			
		// i counts list positions from 1. It is the order stored in each value, which
		// getFormFieldListFromTransaction later reads back to put the field at index order-1.
		int i = 0;
		for (FormField formField : formFieldArr) {
			// i is incremented before the name is matched, so an element that matches no branch
			// still uses up a position: for [AMOUNT, X, CURRENCY], amount gets order 1 and
			// currency gets 3.
			i = i + 1;
			// Names are compared with equals against the FIELD_ constants, so a null element in
			// the list, such as one added by getFormFieldsForOfflineTrx for an unknown name,
			// throws NullPointerException here. Each branch passes the field's value, its editable
			// flag and its position.
			if(formField.getName().equals(FIELD_AMOUNT)) {
				txB = txB.setAmount(tx.new Amount(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_PAYEE_ACCOUNT_NICK_NAME)) {
				txB = txB.setPayeeAccountNickName(tx.new PayeeAccountNickName(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_PAYEE_ACCOUNT_NUMBER)) {
				txB = txB.setPayeeAccountNumber(tx.new PayeeAccountNumber(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_PAYEE_INTERNATIONAL_ACCOUNT_NUMBER)) {
				txB = txB.setInternationalPayeeAccountNumber(tx.new InternationalPayeeAccountNumber(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_DUE_DATE)) {
				txB = txB.setDueDate(tx.new DueDate(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_RECURRING_FREQUENCY)) {
				txB = txB.setRecurringFrequency(tx.new RecurringFrequency(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_CURRENCY)) {
				txB = txB.setCurrency(tx.new Currency(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_FROM_ACCOUNT_NICKNAME)) {
				txB = txB.setFromAccountNickName(tx.new FromAccountNickName(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_FROM_ACCOUNT_NUMBER)) {
				txB = txB.setFromAccountNumber(tx.new FromAccountNumber(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_PAYEE_ROUTING_CODE)) {
				txB = txB.setPayeeRoutingCode(tx.new PayeeRoutingCode(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_PAYEE_ACCOUNT_COUNTRY)) {
				txB = txB.setPayeeAccountCountry(tx.new PayeeAccountCountry(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_PAYEE_REFERENCE_CODE)) {
				txB = txB.setPayeeReferenceCode(tx.new PayeeReferenceCode(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_CUSTOM_FIELD)) {
				txB = txB.setCustomField(tx.new CustomField(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_PAYEE_ACCOUNT_BANK_TYPE)) {
				txB = txB.setPayeeAccountBankType(tx.new PayeeAccountBankType(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_PAYEE_ACCOUNT_OWNERSHIP_TYPE)) {
				txB = txB.setPayeeAccountOwnershipType(tx.new PayeeAccountOwnershipType(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_PAYEE_ACCOUNT_TYPE)) {
				txB = txB.setPayeeAccountType(tx.new PayeeAccountType(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_TRANSFER_MEDIUM_TYPE)) {
				txB = txB.setTransferMediumType(tx.new TransferMediumType(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_SCHEDULE)) {
				txB = txB.setSchedule(tx.new Schedule(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_EXECUTION_SPEED)) {
				txB = txB.setExecutionSpeed(tx.new ExecutionSpeed(formField.getValue(), formField.isEditable(), i));
			} else if(formField.getName().equals(FIELD_CORRELATION_ID)) {
				// The correlation id takes only the value. No editable flag or position is stored
				// for it, and getFormFieldListFromTransaction has no step that reads it back.
				txB = txB.setCorelationId(tx.new CorelationId(formField.getValue()));
			}
		}			
		// A field name that appears twice in the list reaches its setter twice before this final
		// build.
		return txB.build();
	}
	
	/**
	 *  Gets an array of FormFields from a Transaction object 
	 *  @param tx    The original Transaction
	 *  @param ctx   Application context
	 *  @return This returns an array of FormField objects, ordered by the order stored in each transaction value. 
	 */
	public ArrayList<FormField> getFormFieldListFromTransaction(Transaction tx,  Context ctx) {
		// init resets the templates, so the FormField objects filled in below are fresh and belong
		// only to this call's result.
		init(ctx);
		// Array used to hold the final list of formfields	
		ArrayList<FormField> retFormFieldArray = new ArrayList<FormField>();
		
		// Slots indexed by each field's order, it 
		// will be parsed later and have its null values removed
		FormField []formFieldArr = new FormField[30];
			
		// Each present value goes through the same three steps: take the template, copy the
		// editable flag and value, and store the template in the slot at order-1. Order must be
		// from 1 to 30, or the array index throws ArrayIndexOutOfBoundsException. If two values
		// share an order, the one handled later in this method replaces the earlier one in that
		// slot.
		if(tx.getAmount() != null) {
			// Logs only the amount's editable flag; no other block logs.
			Log.d(TAG, "transaction.getAmount().isEditable()" + tx.getAmount().isEditable());
			FormField currFormField = fieldMap.get(FIELD_AMOUNT);
			currFormField.setEditable(tx.getAmount().isEditable());
			currFormField.setValue(tx.getAmount().getValue());
			// For example, amount with order 2 and currency with order 1 fill slots 1 and 0, so
			// the result lists currency before amount, whatever the sequence of these blocks.
			formFieldArr[tx.getAmount().getOrder()-1] = currFormField;
		}
		
		if(tx.getPayeeAccountNickName() != null) {
			FormField currFormField = fieldMap.get(FIELD_PAYEE_ACCOUNT_NICK_NAME);
			currFormField.setEditable(tx.getPayeeAccountNickName().isEditable());
			currFormField.setValue(tx.getPayeeAccountNickName().getValue());
			formFieldArr[tx.getPayeeAccountNickName().getOrder()-1] = currFormField;
		}
		
		if(tx.getPayeeAccountNumber() != null) {
			FormField currFormField = fieldMap.get(FIELD_PAYEE_ACCOUNT_NUMBER);
			currFormField.setEditable(tx.getPayeeAccountNumber().isEditable());
			currFormField.setValue(tx.getPayeeAccountNumber().getValue());
			formFieldArr[tx.getPayeeAccountNumber().getOrder()-1] = currFormField;
		}
		
		if(tx.getInternationalPayeeAccountNumber() != null) {
			FormField currFormField = fieldMap.get(FIELD_PAYEE_INTERNATIONAL_ACCOUNT_NUMBER);
			currFormField.setEditable(tx.getInternationalPayeeAccountNumber().isEditable());
			currFormField.setValue(tx.getInternationalPayeeAccountNumber().getValue());
			formFieldArr[tx.getInternationalPayeeAccountNumber().getOrder()-1] = currFormField;
		}
		
		if(tx.getDueDate() != null) {
			FormField currFormField = fieldMap.get(FIELD_DUE_DATE);
			currFormField.setEditable(tx.getDueDate().isEditable());
			// Here and in a few later blocks the value goes through toString(), so a null value
			// inside a present transaction field throws NullPointerException instead of being
			// stored as null.
			currFormField.setValue(tx.getDueDate().getValue().toString());
			formFieldArr[tx.getDueDate().getOrder()-1] = currFormField;
		}
		
		if(tx.getRecurringFrequency() != null) {
			FormField currFormField = fieldMap.get(FIELD_RECURRING_FREQUENCY);
			currFormField.setEditable(tx.getRecurringFrequency().isEditable());
			currFormField.setValue(tx.getRecurringFrequency().getValue());
			formFieldArr[tx.getRecurringFrequency().getOrder()-1] = currFormField;
		}
		
		if(tx.getCurrency() != null) {
			FormField currFormField = fieldMap.get(FIELD_CURRENCY);
			currFormField.setEditable(tx.getCurrency().isEditable());
			currFormField.setValue(tx.getCurrency().getValue());
			formFieldArr[tx.getCurrency().getOrder()-1] = currFormField;
		}
		
		if(tx.getFromAccountNickName() != null) {
			FormField currFormField = fieldMap.get(FIELD_FROM_ACCOUNT_NICKNAME);
			currFormField.setEditable(tx.getFromAccountNickName().isEditable());
			currFormField.setValue(tx.getFromAccountNickName().getValue());
			formFieldArr[tx.getFromAccountNickName().getOrder()-1] = currFormField;
		}
			
		if(tx.getFromAccountNumber() != null) {
			FormField currFormField = fieldMap.get(FIELD_FROM_ACCOUNT_NUMBER);
			currFormField.setEditable(tx.getFromAccountNumber().isEditable());
			currFormField.setValue(tx.getFromAccountNumber().getValue().toString());
			formFieldArr[tx.getFromAccountNumber().getOrder()-1] = currFormField;
		}		

		if(tx.getPayeeRoutingCode() != null) {
			FormField currFormField = fieldMap.get(FIELD_PAYEE_ROUTING_CODE);
			currFormField.setEditable(tx.getPayeeRoutingCode().isEditable());
			currFormField.setValue(tx.getPayeeRoutingCode().getValue());
			formFieldArr[tx.getPayeeRoutingCode().getOrder()-1] = currFormField;
		}
		
		if(tx.getPayeeAccountCountry() != null) {
			FormField currFormField = fieldMap.get(FIELD_PAYEE_ACCOUNT_COUNTRY);
			currFormField.setEditable(tx.getPayeeAccountCountry().isEditable());
			currFormField.setValue(tx.getPayeeAccountCountry().getValue());
			formFieldArr[tx.getPayeeAccountCountry().getOrder()-1] = currFormField;
		}
			
		if(tx.getPayeeReferenceCode() != null) {
			FormField currFormField = fieldMap.get(FIELD_PAYEE_REFERENCE_CODE);
			currFormField.setEditable(tx.getPayeeReferenceCode().isEditable());
			currFormField.setValue(tx.getPayeeReferenceCode().getValue().toString());
			formFieldArr[tx.getPayeeReferenceCode().getOrder()-1] = currFormField;
		}
		
		if(tx.getCustomField() != null) {
			FormField currFormField = fieldMap.get(FIELD_CUSTOM_FIELD);
			currFormField.setEditable(tx.getCustomField().isEditable());
			currFormField.setValue(tx.getCustomField().getValue());
			formFieldArr[tx.getCustomField().getOrder()-1] = currFormField;
		}
		
		if(tx.getPayeeAccountBankType() != null) {
			FormField currFormField = fieldMap.get(FIELD_PAYEE_ACCOUNT_BANK_TYPE);
			currFormField.setEditable(tx.getPayeeAccountBankType().isEditable());
			currFormField.setValue(tx.getPayeeAccountBankType().getValue());
			formFieldArr[tx.getPayeeAccountBankType().getOrder()-1] = currFormField;
		}
			
		if(tx.getPayeeAccountOwnershipType() != null) {
			FormField currFormField = fieldMap.get(FIELD_PAYEE_ACCOUNT_OWNERSHIP_TYPE);
			currFormField.setEditable(tx.getPayeeAccountOwnershipType().isEditable());
			currFormField.setValue(tx.getPayeeAccountOwnershipType().getValue());
			formFieldArr[tx.getPayeeAccountOwnershipType().getOrder()-1] = currFormField;
		}
			
		if(tx.getPayeeAccountType() != null) {
			FormField currFormField = fieldMap.get(FIELD_PAYEE_ACCOUNT_TYPE);
			currFormField.setEditable(tx.getPayeeAccountType().isEditable());
			currFormField.setValue(tx.getPayeeAccountType().getValue().toString());
			formFieldArr[tx.getPayeeAccountType().getOrder()-1] = currFormField;
		}
				
		if(tx.getTransferMediumType() != null) {
			FormField currFormField = fieldMap.get(FIELD_TRANSFER_MEDIUM_TYPE);
			currFormField.setEditable(tx.getTransferMediumType().isEditable());
			currFormField.setValue(tx.getTransferMediumType().getValue());
			formFieldArr[tx.getTransferMediumType().getOrder()-1] = currFormField;
		}
			
		if(tx.getSchedule() != null) {
			FormField currFormField = fieldMap.get(FIELD_SCHEDULE);
			currFormField.setEditable(tx.getSchedule().isEditable());
			currFormField.setValue(tx.getSchedule().getValue().toString());
			formFieldArr[tx.getSchedule().getOrder()-1] = currFormField;
		}
				
		if(tx.getExecutionSpeed() != null) {
			FormField currFormField = fieldMap.get(FIELD_EXECUTION_SPEED);
			currFormField.setEditable(tx.getExecutionSpeed().isEditable());
			currFormField.setValue(tx.getExecutionSpeed().getValue());
			formFieldArr[tx.getExecutionSpeed().getOrder()-1] = currFormField;
		}
	
		//Parse the array and remove all of the nulls
		for(int i = 0; i < 30; i++) {
			// Compaction keeps slot order and drops gaps: orders 1, 3 and 7 become list positions
			// 0, 1 and 2. A list built by getTransactionFromFormFieldArr has orders 1 to n, so its
			// sequence comes back unchanged.
			if(formFieldArr[i] != null) {
				retFormFieldArray.add(formFieldArr[i]);
			}
		}
			
		// Returns an empty list when the transaction holds none of the fields checked above. The
		// correlation id is not among them, so it never appears in this result.
		return retFormFieldArray;	
	}
	
}
