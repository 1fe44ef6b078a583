/*
 * Shows the details of one operation passed in the launching Intent and lets the user approve it,
 * going through up to two credential steps before the approval is posted. onResume reads the
 * detail, treatment and log id extras and fills the screen through formatFields, first fetching
 * the transaction type list when none was passed. It then picks the confirmation UI from the
 * treatment's required credentials. While isOperAuth is true the confirm button posts the typed
 * token to the operation auth endpoint, whose success either reveals the PIN layout or sends the
 * approval at once; while it is false the button sends the approval. Every request goes through
 * the one SpiceManager started in onCreate and stopped in onDestroy, and every response whose
 * getType() is non-null is handed to ErrorHandler as an error.
 */
package mz.co.bci.banking.Private.OperationsHistoric;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.components.Object.Server;
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.Objects.OperationDetail;
import mz.co.bci.jsonparser.Objects.TransactionType;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.RequestObjects.RequestPendingOperationTreatment;
import mz.co.bci.jsonparser.RequestObjects.RequestTransactionTypesList;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponsePendingOperationTreatment;
import mz.co.bci.jsonparser.Responseobjs.ResponseTransactionsTypesList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;
import mz.co.bci.utils.PinMenu;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity for the confirmation screen. Its state is rebuilt from Intent extras on each onResume,
 * and only requestOperType survives recreation, through the saved instance Bundle.
 */
public class OperationHistoricConfirmationDetailsFragment extends SessionActivity{

	/**
	 * Log tag for this screen, also used as the prefix of the result dialog's fragment tag.
	 */
	protected String tag = "OpHistConfirmDetlsFrag";
	
	/**
	 * Operation detail taken from the Intent on every resume. formatFields, the toolbar title and
	 * the approval request all read it, so the extra must be present.
	 */
	private ResponseOperationDetail response;
	/**
	 * Treatment data that says which credentials the approval needs (getReqCred, getReqCred2) and
	 * carries the operation id sent with each request. When null, the single confirm button is
	 * shown and approving sends nothing.
	 */
	private ResponsePendingOperationTreatment responseTreatment;
	
	/**
	 * Container of the token entry step. It is made visible by formatReqCred2 and hidden again
	 * once the token passes and a PIN step follows.
	 */
	private LinearLayout smsConfirmationLayout;
	/**
	 * Set only when the PIN layout is shown. executePendingOperationTreatment sends a null
	 * credential value while it is still null.
	 */
	private PinMenu pinMenu;
	
	/**
	 * Field the token is typed into. It is read by the confirm click handler and getOperAuth, and
	 * may stay null when neither layout provides it.
	 */
	private EditText smsTokenEt;
	
	private Button newSmsTokenBtn;
	private Button newEmailTokenBtn;
	
	/**
	 * Filled only by formatFieldsPTFI and formatFieldsPTFO. The approval request attaches it for
	 * those two transaction codes, so formatFields must run before approving. The other formatters
	 * use a local variable of the same name and leave this field unchanged.
	 */
	private String debitAccount = "";
	/**
	 * Log id from the Intent. It is shown as the record number and is sent with both the approval
	 * and the new token requests.
	 */
	private String logId;
	
	/**
	 * Transaction types used to turn a transaction code into a display name. It comes from the
	 * Intent, or from the list request when the extra is absent.
	 */
	private ArrayList<TransactionType> filteredTrxList;
	
	/**
	 * Transaction codes matched by formatExtraFields to choose which extra detail section is
	 * shown; PGS2 and PAGS share one section.
	 */
	private static final String PGS2 = "PGS2";
	private static final String PAGS = "PAGS";
	private static final String PTFI = "PTFI";
	private static final String PTFO = "PTFO";
	private static final String TFCD = "TFCD";
	
	private static final String CREC = "CREC";
	
	/**
	 * Operation type values. The approval request sends APPROVE, and the result handler uses
	 * requestOperType to pick the dialog text and the activity result.
	 */
	private static final String APPROVE = "A";
	private static final String CANCEL = "C";
	
	/**
	 * Type of the last treatment sent. It is saved in onSaveInstanceState and restored in
	 * onCreate, so a response that arrives after recreation still picks the right dialog.
	 */
	private String requestOperType;
	
	/**
	 * One manager for every request of this screen. It runs between spiceManager.start in onCreate
	 * and shouldStop in onDestroy.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	
	
	/**
	 * Switches the confirm buttons between sending the token (true) and sending the approval
	 * (false). onResume sets it, and a successful token check clears it.
	 */
	private boolean isOperAuth = false;
	
	/**
	 * True once the token step has passed, so a resume does not bring it back.
	 */
	private boolean operAuthDone = false;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "OperationHistoricConfirmationDetailsFragment onCreate");
        
        // Only requestOperType is restored here; all other state is rebuilt from the Intent in
        // onResume.
        if (savedInstanceState != null)
            requestOperType = savedInstanceState.getString("requestOperType");
        
        // The manager has to start before any execute or listener call on it, so this comes before
        // the pending listener is attached.
        spiceManager.start(this);
        // Attaches a treatment listener to a pending request of this response class with a null
        // cache key. This lets an approval still in flight when the activity was recreated report
        // to the new instance.
        spiceManager.addListenerIfPending(ResponsePendingOperationTreatment.class, null, new PendingOperationTreatmentSpiceRequestListener());
        
        setContentView(R.layout.operation_historic_confirmation_details_fragment_layout);
    }
    
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// The extras are read again on every resume, so the screen always reflects the Intent. The
    	// fields set by earlier steps (operAuthDone, pinMenu, debitAccount) are kept.
    	response = (ResponseOperationDetail) getIntent().getSerializableExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG);
		responseTreatment = (ResponsePendingOperationTreatment)getIntent().getSerializableExtra(ActivitiesWorkFlow.OPERATIONS_TREATMENT_TAG);
		
		logId = getIntent().getStringExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG);
		
		// When the list extra is absent this stays null on every resume, so the list request below
		// is sent again each time the screen resumes.
		filteredTrxList = (ArrayList<TransactionType>) getIntent().getSerializableExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_FILTERED_TRANSACTIONS_TAG);
		
		smsConfirmationLayout = (LinearLayout)findViewById(R.id.sms_confirmation_layout);

		// response.getName() is called with no null check, so a missing detail extra stops the
		// screen here.
		ActionBarTitle.setToolBarTitle(this, response.getName(), getResources().getString(R.string.operation_historic_details_title));
		showActionBarItens(R.drawable.bci_logo_selector, null, true);

		// formatFields needs filteredTrxList to resolve the type name. If the list is missing,
		// formatting waits for the list response, which calls formatFields itself.
		if (filteredTrxList == null)
			getTransactionTypesList();
		else 
			formatFields();
		
		// A second credential of type "3" or "4" puts the screen into the token step first
		// (isOperAuth), unless that step has already passed. Otherwise a type "1" credential shows
		// the PIN layout. Failing both, a single confirm button sends the treatment with no credential.
		if (!operAuthDone && responseTreatment != null && responseTreatment.getReqCred2() != null && responseTreatment.getReqCred2().getType() != null
				&& (responseTreatment.getReqCred2().getType().equals("3") || responseTreatment.getReqCred2().getType().equals("4"))) {
			
			// From now on every bound confirm button sends the token through getOperAuth instead
			// of approving directly.
			isOperAuth = true;
			
			formatReqCred2();
			// formatReqCred2 has already used smsConfirmationLayout without a check, so this guard
			// only protects the button lookup.
			if (smsConfirmationLayout != null) {
				Button confirmButton = (Button)smsConfirmationLayout.findViewById(R.id.confirmButton);
				initButtonConfirmEvent(confirmButton);
			}
			
			// Type "4" hides the container that holds the new token buttons, so no resend is
			// offered for it.
			if (responseTreatment.getReqCred2().getType().equals("4")) {
				LinearLayout newSmsContainer = (LinearLayout)findViewById(R.id.new_sms_container);
				newSmsContainer.setVisibility(View.GONE);
			}
		}
		else if (responseTreatment != null && responseTreatment.getReqCred() != null && responseTreatment.getReqCred().getType() != null
				&& responseTreatment.getReqCred().getType().equals("1")) {
			
			final LinearLayout pinConfirmationLayout = (LinearLayout)findViewById(R.id.pin_confirmation_layout);
			pinConfirmationLayout.setVisibility(View.VISIBLE);
			
			// Builds the PIN entry from the credential's val, and later the PIN typed here is sent
			// as the credential value.
			pinMenu = new PinMenu(this);
			pinMenu.formatMenu(responseTreatment.getReqCred().getVal());
			
			Button buttonConfirm = (Button)pinConfirmationLayout.findViewById(R.id.buttonConfirm);
			initButtonConfirmEvent(buttonConfirm);
		} else {
			// Fallback when no credential step applies: a single button that approves at once.
			Button singleButtonConfirm = (Button) findViewById(R.id.singleButtonConfirm);
			singleButtonConfirm.setVisibility(View.VISIBLE);
			initButtonConfirmEvent(singleButtonConfirm);
		}
		
		// If this layout exists, its sms_token_et becomes smsTokenEt and replaces any earlier
		// lookup, so the confirm handler reads the token from here.
		LinearLayout smsMenuLayout = (LinearLayout) findViewById(R.id.smsMenuLayout);
		if (smsMenuLayout != null) {
			smsTokenEt = (EditText) smsMenuLayout.findViewById(R.id.sms_token_et);
		}
		
		// Hands the token field, possibly null, to readSMS from the parent activity.
		readSMS(smsTokenEt);
	
    }
    
    /**
     * Binds one click handler for all three confirm buttons. isOperAuth is read at click time, so
     * a button bound during the token step starts approving once the step has passed.
     */
    private void initButtonConfirmEvent(Button confirmButton) {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isOperAuth) {
					executePendingOperationTreatment(responseTreatment, response);
				} else {
					// An empty or missing token field shows an error dialog, and nothing is sent.
					if (smsTokenEt == null || smsTokenEt.getText().toString().isEmpty()){
						CustomDialogFragment f = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
						f.show(getSupportFragmentManager(), "error");
						return;
					}
					getOperAuth();
				}
			}
		});
	}
    
    /**
     * Shows the token step and looks up its field and the two resend buttons. These lookups must
     * come before initOTPComponent, which sets listeners on the buttons.
     */
    private void formatReqCred2() {
    	
    	smsConfirmationLayout.setVisibility(View.VISIBLE);
    	
    	smsTokenEt = (EditText)smsConfirmationLayout.findViewById(R.id.sms_token_et);
    	
    	newSmsTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
    	newEmailTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
    	
    	//Init OTP Component
    	initOTPComponent();
		
	}
    
    /**
     * Wires the resend buttons and decides which are visible from the stored default method and
     * the stored list of methods. When there is a default, the default check hides the other
     * button, and then any method found in the list is shown again. For example, a default of
     * email with SMS and email both in the list leaves both buttons visible. With no default, only
     * the SMS button is made visible, and the email button keeps its layout visibility.
     */
    private void initOTPComponent() {
    	
		final List<AuthenticationMethod> oTPMethods  = PersistentData.getSingleton().getAuthenticationMethods();
		final AuthenticationMethod defaultTokenMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
		
		final AuthenticationMethod SMS = AuthenticationMethod.getSMSInstance();
		final AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();
		
		newSmsTokenBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getNewOTP(SMS);
			}
		});
		
		newEmailTokenBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				getNewOTP(EMAIL);
			}
		});

		if (defaultTokenMethod != null){
			
			if (SMS.getType() == defaultTokenMethod.getType()){
				newSmsTokenBtn.setVisibility(View.VISIBLE);
				newEmailTokenBtn.setVisibility(View.GONE);
			}
			if (EMAIL.getType() == defaultTokenMethod.getType()){
				newEmailTokenBtn.setVisibility(View.VISIBLE);
				newSmsTokenBtn.setVisibility(View.GONE);
			}
			if (oTPMethods != null && hasMethod(SMS.getType(), oTPMethods))
				newSmsTokenBtn.setVisibility(View.VISIBLE);
			if (oTPMethods != null && hasMethod(EMAIL.getType(), oTPMethods))
				newEmailTokenBtn.setVisibility(View.VISIBLE);
			
		} else {
			newSmsTokenBtn.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Linear search by type. It returns true on the first match and false for an empty list.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> oTPMethods){
		for (AuthenticationMethod tokenMethod2 : oTPMethods) {
			if (tokenMethod2.getType() == type)
				return true;
		}
		return false;
	}
    
    /**
     * Asks the challenge endpoint to send a new token by the chosen method. The credential carries
     * only the method type as a string, and date, operation type and transaction code go as empty
     * strings; only the operation id and logId identify the operation.
     */
    private void getNewOTP(AuthenticationMethod oTPMethod) {
		
		FilledCredential filledcred = new FilledCredential(String.valueOf(oTPMethod.getType()));
		
		RequestPendingOperationTreatment request = new RequestPendingOperationTreatment(filledcred, responseTreatment.getOprId(), "", logId, "", "");
		BasePostSpiceRequest<ResponsePendingOperationTreatment> spiceRequest = new BasePostSpiceRequest<ResponsePendingOperationTreatment>(ResponsePendingOperationTreatment.class, request, getSupportFragmentManager(), "json/priv/auth/treatment/chall");
		// A null retry policy makes RoboSpice try the request once, so a failed call is not resent
		// by itself.
		spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new NewSmsTokenRequestListener());
	}
    
    /**
     * Handles the new token response. A body with an error type goes to ErrorHandler, and anything
     * else counts as sent.
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponsePendingOperationTreatment> {
		@Override
		public void onRequestFailure(SpiceException arg0) {
			ErrorHandler.handlePrivateError(null,OperationHistoricConfirmationDetailsFragment.this, arg0);
		}

		@Override
		public void onRequestSuccess(ResponsePendingOperationTreatment arg0) {
			if (arg0 != null && arg0.getType() != null) {
				ErrorHandler.handlePrivateError(arg0, OperationHistoricConfirmationDetailsFragment.this);
				return;
			}
			CustomDialogFragment f = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
			// While the app is in the background the success dialog is queued through
			// ErrorHandler.addToPendingDialogs instead of shown, since the fragment manager may
			// not accept it then.
			if (!ApplicationClass.isBackground)
				f.show(getSupportFragmentManager(), "success");
			else
				ErrorHandler.addToPendingDialogs(f);

		}

		@Override
		public void onRequestProgressUpdate(RequestProgress arg0) {
			LoadingFragmentHandler.handleProgress(arg0, OperationHistoricConfirmationDetailsFragment.this);
		}
	}
    
    
    
    /**
     * The toolbar home item closes the screen without setting a result.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	         finish();
	         return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Sends the typed token for the operation id to the operation auth endpoint. The credential's
	 * type and key come from reqCred2 and its value from smsTokenEt. If reqCred2 has no type the
	 * request goes with a null credential; if responseTreatment is null nothing is sent.
	 */
	private void getOperAuth(){
		if (responseTreatment != null){
			FilledCredential filledcred = null;
			if (responseTreatment.getReqCred2() != null && responseTreatment.getReqCred2().getType() != null && smsTokenEt != null) {
				String type = responseTreatment.getReqCred2().getType();
				String key = responseTreatment.getReqCred2().getKey();
				String val = smsTokenEt.getText().toString();

				filledcred = new FilledCredential(type, key, val);
			}

			RequestOperAuth request = new RequestOperAuth(responseTreatment.getOprId(), filledcred);
			BasePostSpiceRequest<ResponseOperAuth> spiceRequest = new BasePostSpiceRequest<ResponseOperAuth>(ResponseOperAuth.class, request, getSupportFragmentManager(), "json/priv/rsa/oper/auth");
			spiceRequest.setRetryPolicy(null);
	        spiceManager.execute(spiceRequest, new OperAuthRequestListener());
		}
	}
	
	/**
	 * Moves the screen past the token step when the auth answer has no error type. The next step
	 * is the PIN step, or the approval itself when no PIN is required.
	 */
	private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {
		@Override
		public void onRequestSuccess(ResponseOperAuth authResponse) {
			// A null body or an error answer (e.g. a wrong code) counts as a failure and goes to
			// ErrorHandler.
			if (authResponse != null && authResponse.getType() == null){
				// Clearing isOperAuth makes the confirm buttons approve, and operAuthDone keeps a
				// later onResume from showing the token step again.
				isOperAuth = false;
				operAuthDone = true;
				
				if (responseTreatment != null && responseTreatment.getReqCred() != null && responseTreatment.getReqCred().getType() != null
						&& responseTreatment.getReqCred().getType().equals("1")){

					// Swaps the token layout for the PIN layout and binds its button. The user
					// then confirms again with the PIN, which goes straight to
					// executePendingOperationTreatment.
					smsConfirmationLayout.setVisibility(View.GONE);
					
					LinearLayout pinConfirmationLayout = (LinearLayout)findViewById(R.id.pin_confirmation_layout);
					pinConfirmationLayout.setVisibility(View.VISIBLE);

					pinMenu = new PinMenu(OperationHistoricConfirmationDetailsFragment.this);
					pinMenu.formatMenu(responseTreatment.getReqCred().getVal());
					
					Button buttonConfirm = (Button)pinConfirmationLayout.findViewById(R.id.buttonConfirm);
					initButtonConfirmEvent(buttonConfirm);
				} else
					executePendingOperationTreatment(responseTreatment, response);
			}
			else
				ErrorHandler.handlePrivateError(authResponse, OperationHistoricConfirmationDetailsFragment.this);
		}

		@Override
		public void onRequestFailure(SpiceException arg0) {
			ErrorHandler.handlePrivateError(null, OperationHistoricConfirmationDetailsFragment.this, arg0);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress arg0) {
			LoadingFragmentHandler.handleProgress(arg0, OperationHistoricConfirmationDetailsFragment.this);
		}
	}
    
	
    /**
     * Fills the common detail rows from the operation detail, then the section for its transaction
     * code, the type name and the authorization list. It needs filteredTrxList to be non-null and
     * the status to be non-empty, because charAt(0) takes its first letter for formatStatusCode.
     */
    private void formatFields() {
		String operationNo = response.getOperationId();
		String date = response.getDateTime();
		String user = response.getCreatedBy();
		String trxCode = response.getTrxCode();
		String state = response.getStatus();
		String stateUser = response.getLastChangedBy();
		String stateDate = response.getStatusDate();
		List<String> authorizationsAllowed = response.getAuthRulesList();
		
		//set record number
		TextView textViewOperationNo = (TextView) findViewById(R.id.textViewRecordNumberValue);
		// The record number row shows the log id from the Intent, not the operation id; the same
		// variable is then reused for the operation number row.
		textViewOperationNo.setText(logId);
		
		TextView textViewDate = (TextView) findViewById(R.id.textViewDateValue);
		textViewDate.setText(FormatterClass.formatDateTimeToDisplay(date));
		
		TextView textViewUser = (TextView) findViewById(R.id.textViewUserValue);
		textViewUser.setText(user);
		
		textViewOperationNo = (TextView) findViewById(R.id.textViewOperationNumberValue);
		textViewOperationNo.setText(operationNo);
		
		TextView textViewState = (TextView) findViewById(R.id.textViewStateValue);
		textViewState.setText(FormatterClass.formatStatusCode(state.charAt(0)));
		
		TextView textViewStateUser = (TextView) findViewById(R.id.textViewStateUserValue);
		textViewStateUser.setText(stateUser);
		
		TextView textViewStateDate = (TextView) findViewById(R.id.textViewStateDateValue);
		textViewStateDate.setText(FormatterClass.formatDateTimeToDisplay(stateDate));
		
		// Runs before any approval can be sent. For PTFI and PTFO it sets the debitAccount field
		// that the approval request attaches.
		formatExtraFields(trxCode);
		
		// Starts as the raw code and is replaced by the name of each entry whose code matches, so
		// the last match wins. For example, code PTFO with no matching entry shows "PTFO".
		String trxType = trxCode;
		
		//Format name
		for (TransactionType transactionType : filteredTrxList) {
			if (transactionType.getTrxCode().equals(response.getTrxCode()))
				trxType = transactionType.getName();
		}
		
		TextView textViewType = (TextView) findViewById(R.id.textViewTransactionTypeValue);
		textViewType.setText(trxType);
		
		
		TextView textViewAuthorizationsAllowed = (TextView)findViewById(R.id.textViewAuthorizationsValue);
		
		// StringUtils.join gives null for a null list and "" for an empty one, and both hide the
		// row. A list of "X" and "Y" shows "X, Y".
		String s = StringUtils.join(authorizationsAllowed, ", ");
		
		if (s != null && !s.isEmpty()){
			findViewById(R.id.layoutAuthorizationsAllowed).setVisibility(View.VISIBLE);
			textViewAuthorizationsAllowed.setText(s);
		} else {
			findViewById(R.id.layoutAuthorizationsAllowed).setVisibility(View.GONE);
		}
		
		User storedUser = PersistentData.getSingleton().getUser();
		
		// The authorizations button is only considered when the detail has an auth list and the
		// stored user has type 2.
		if (response.getAuthList() != null && storedUser != null && storedUser.getType() == 2){
			formatAuthorizationsButton(trxType, operationNo);
		}
    }
	
	private void formatAuthorizationsButton(String trxType, String operationNo) {
	}



	/**
	 * Compares codes ignoring case, so "ptfi" selects the PTFI section. A code matching none of
	 * the constants shows no extra section, and a null code fails here.
	 */
	private void formatExtraFields(String trxCode) {
		if (trxCode.equalsIgnoreCase(PGS2) || trxCode.equalsIgnoreCase(PAGS))
			formatFieldsPGS2(response.getOtherFields());
		else if (trxCode.equalsIgnoreCase(PTFI))
			formatFieldsPTFI(response.getOtherFields());
		else if (trxCode.equalsIgnoreCase(PTFO))
			formatFieldsPTFO(response.getOtherFields());
		else if (trxCode.equalsIgnoreCase(TFCD))
			formatFieldsTFCD(response.getOtherFields());
		else if (trxCode.equalsIgnoreCase(CREC))
			formatFieldsCREC(response.getOtherFields());
	}

	/**
	 * Shows the payment section and fills each row, hiding a row whose value is null or empty.
	 * Rows with values keep the visibility given in the layout, and the amount row shows the
	 * currency next to the formatted value.
	 */
	private void formatFieldsPGS2(OperationDetail otherFields) {
		
		View viewGroup = findViewById(R.id.layoutPGS2);
		viewGroup.setVisibility(View.VISIBLE);
		
		// Local variable: unlike PTFI and PTFO, this section does not change the debitAccount
		// field.
		String debitAccount = otherFields.getContaDebitar();
		String entity = otherFields.getEntidade();
		String reference = otherFields.getReferencia();
		BigDecimal transferValue = otherFields.getValor();
		String currency = otherFields.getMoeda();
		
		View layout = viewGroup.findViewById(R.id.layoutDebitAccount);
		TextView value = (TextView) viewGroup.findViewById(R.id.textViewDebitAccountValue);
		
		if (debitAccount != null && debitAccount.length() > 0)
			value.setText(FormatterClass.formatNumberToGroupBy3(debitAccount));
		else 
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutEntity);
		value = (TextView) viewGroup.findViewById(R.id.textViewEntityValue);
		
		if (entity != null && entity.length() > 0)
			value.setText(entity);
		else 
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutReference);
		value = (TextView) viewGroup.findViewById(R.id.textViewReferenceValue);
		
		if (reference != null && reference.length() > 0)
			value.setText(FormatterClass.formatNumberToGroupBy3(reference));
		else 
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutValue);
		value = (TextView) viewGroup.findViewById(R.id.textViewTransferValueValue);
		TextView currencyTv = (TextView) viewGroup.findViewById(R.id.textViewTransferValueCurrency);
		if (transferValue != null)
		{
			value.setText(FormatterClass.formatNumberToDisplay(transferValue));
			currencyTv.setText(currency);
		}
		else 
			layout.setVisibility(View.GONE);
		
	}

	/**
	 * Shows the internal transfer section, using the same rule as the other sections: each row is
	 * filled when its value is non-empty and hidden otherwise. Account numbers and dates go
	 * through FormatterClass, and text fields are shown as they are.
	 */
	private void formatFieldsPTFI(OperationDetail otherFields) {
		View viewGroup = findViewById(R.id.layoutPTFI);
		viewGroup.setVisibility(View.VISIBLE);
		
		// Stored in the field, because executePendingOperationTreatment sends it with PTFI
		// approvals.
		debitAccount = otherFields.getContaDebitar();
		String creditAccount = otherFields.getContaCreditar();
		String creditAccountHolder = otherFields.getNomeTitular1();
		String debitDescription = otherFields.getDescricao();
		String transferType = otherFields.getTipoTransf();
		String transferDate = otherFields.getDataTransf();
		String dueDate = otherFields.getDataVencimento();
		String periodicity = otherFields.getPeriod();
		String notificationEmail = otherFields.getEmail();
		BigDecimal transferValue = otherFields.getValor();
		String currency = otherFields.getMoeda();
		
		// The justification comes from the top-level detail, not from otherFields, and its row is
		// hidden when it is null or empty.
		String justification = response.getJustification();
		
		LinearLayout justificationLayout = (LinearLayout) viewGroup.findViewById(R.id.layoutJustification);
		if (justification == null || justification.isEmpty())
			justificationLayout.setVisibility(View.GONE);
		else {
			TextView value = (TextView) viewGroup.findViewById(R.id.textViewJustificationValue);
			value.setText(justification);
		}
		
		View layout = viewGroup.findViewById(R.id.layoutDebitAccount);
		TextView value = (TextView) viewGroup.findViewById(R.id.textViewDebitAccountValue);
		if (debitAccount != null && debitAccount.length() > 0)
			value.setText(FormatterClass.formatNumberToGroupBy3(debitAccount));
		else
			layout.setVisibility(View.GONE);

		layout = viewGroup.findViewById(R.id.layoutCreditAccount);
		value = (TextView) viewGroup.findViewById(R.id.textViewCreditAccountValue);
		if (creditAccount != null && creditAccount.length() > 0)
			value.setText(FormatterClass.formatNumberToGroupBy3(creditAccount));
		else
			layout.setVisibility(View.GONE);

		layout = viewGroup.findViewById(R.id.layoutCreditAccountHolder);
		value = (TextView) viewGroup.findViewById(R.id.textViewCreditAccountHolderValue);
		if (creditAccountHolder != null && creditAccountHolder.length() > 0)
			value.setText(creditAccountHolder);
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutValue);
		value = (TextView) viewGroup.findViewById(R.id.textViewTransferValueValue);
		TextView currencyTv = (TextView) viewGroup.findViewById(R.id.textViewTransferValueCurrency);
		if (transferValue != null) {
			value.setText(FormatterClass.formatNumberToDisplay(transferValue));
			currencyTv.setText(currency);
		} else
			layout.setVisibility(View.GONE);

		layout = viewGroup.findViewById(R.id.layoutDebitDescription);
		value = (TextView) viewGroup.findViewById(R.id.textViewDebitDescriptionValue);
		if (debitDescription != null && debitDescription.length() > 0)
			value.setText(debitDescription);
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutTransferType);
		value = (TextView) viewGroup.findViewById(R.id.textViewTransferTypeValue);
		if (transferType != null && transferType.length() > 0)
			value.setText(transferType);
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutTransferDate);
		value = (TextView) viewGroup.findViewById(R.id.textViewTransferDateValue);
		if (transferDate != null && transferDate.length() > 0)
			value.setText(FormatterClass.formatDateToDisplay(transferDate));
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutDueDate);
		value = (TextView) viewGroup.findViewById(R.id.textViewDueDateValue);
		if (dueDate != null && dueDate.length() > 0)
			value.setText(FormatterClass.formatDateToDisplay(dueDate));
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutPeriodicity);
		value = (TextView) viewGroup.findViewById(R.id.textViewPeriodicityValue);
		if (periodicity != null && periodicity.length() > 0)
			value.setText(periodicity);
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutNotificationEmail);
		value = (TextView) viewGroup.findViewById(R.id.textViewNotificationEmailValue);
		if (notificationEmail != null && notificationEmail.length() > 0)
			value.setText(notificationEmail);
		else
			layout.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the outgoing transfer section, laid out like PTFI, but with the destination NIB
	 * formatted by formatNumberToNib and with beneficiary name and descriptions instead of credit
	 * account and holder.
	 */
	private void formatFieldsPTFO(OperationDetail otherFields) {
		View viewGroup = findViewById(R.id.layoutPTFO);
		viewGroup.setVisibility(View.VISIBLE);
		
		// Kept in the field for the PTFO approval request, as in formatFieldsPTFI.
		debitAccount = otherFields.getContaDebitar();
		String destinationNib = otherFields.getNibDest();
		String beneficiaryName = otherFields.getNomeBenef();
		String orderDescription = otherFields.getDescricaoOrd();
		String beneficiaryDescription = otherFields.getDescricaoBenef();
		String transferType = otherFields.getTipoTransf();
		String transferDate = otherFields.getDataTransf();
		String dueDate = otherFields.getDataVencimento();
		String periodicity = otherFields.getPeriod();
		String notificationEmail = otherFields.getEmail();
		BigDecimal transferValue = otherFields.getValor();
		String currency = otherFields.getMoeda();
		
		String justification = response.getJustification();
		
		LinearLayout justificationLayout = (LinearLayout) viewGroup.findViewById(R.id.layoutJustification);
		if (justification == null || justification.isEmpty())
			justificationLayout.setVisibility(View.GONE);
		else {
			TextView value = (TextView) viewGroup.findViewById(R.id.textViewJustificationValue);
			value.setText(justification);
		}
		
		View layout = viewGroup.findViewById(R.id.layoutDebitAccount);
		TextView value = (TextView) viewGroup.findViewById(R.id.textViewDebitAccountValue);
		if (debitAccount != null && debitAccount.length() > 0)
			value.setText(FormatterClass.formatNumberToGroupBy3(debitAccount));
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutDestinationNib);
		value = (TextView) viewGroup.findViewById(R.id.textViewDestinationNibValue);
		if (destinationNib != null && destinationNib.length() > 0)
			value.setText(FormatterClass.formatNumberToNib(destinationNib));
		else
			layout.setVisibility(View.GONE);

		layout = viewGroup.findViewById(R.id.layoutValue);
		value = (TextView) viewGroup.findViewById(R.id.textViewTransferValueValue);
		TextView currencyTv = (TextView) viewGroup.findViewById(R.id.textViewTransferValueCurrency);
		if (transferValue != null) {
			value.setText(FormatterClass.formatNumberToDisplay(transferValue));
			currencyTv.setText(currency);
		} else
			layout.setVisibility(View.GONE);

		layout = viewGroup.findViewById(R.id.layoutBeneficiaryName);
		value = (TextView) viewGroup.findViewById(R.id.textViewBeneficiaryNameValue);
		if (beneficiaryName != null && beneficiaryName.length() > 0)
			value.setText(beneficiaryName);
		else
			layout.setVisibility(View.GONE);

		layout = viewGroup.findViewById(R.id.layoutOrderDescription);
		value = (TextView) viewGroup.findViewById(R.id.textViewOrderDescriptionValue);
		if (orderDescription != null && orderDescription.length() > 0)
			value.setText(orderDescription);
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutBeneficiaryDescription);
		value = (TextView) viewGroup.findViewById(R.id.textViewBeneficiaryDescriptionValue);
		if (beneficiaryDescription != null && beneficiaryDescription.length() > 0)
			value.setText(beneficiaryDescription);
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutTransferType);
		value = (TextView) viewGroup.findViewById(R.id.textViewTransferTypeValue);
		if (transferType != null && transferType.length() > 0)
			value.setText(transferType);
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutTransferDate);
		value = (TextView) viewGroup.findViewById(R.id.textViewTransferDateValue);
		if (transferDate != null && transferDate.length() > 0)
			value.setText(FormatterClass.formatDateToDisplay(transferDate));
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutDueDate);
		value = (TextView) viewGroup.findViewById(R.id.textViewDueDateValue);
		if (dueDate != null && dueDate.length() > 0)
			value.setText(FormatterClass.formatDateToDisplay(dueDate));
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutPeriodicity);
		value = (TextView) viewGroup.findViewById(R.id.textViewPeriodicityValue);
		if (periodicity != null && periodicity.length() > 0)
			value.setText(periodicity);
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutNotificationEmail);
		value = (TextView) viewGroup.findViewById(R.id.textViewNotificationEmailValue);
		if (notificationEmail != null && notificationEmail.length() > 0)
			value.setText(notificationEmail);
		else
			layout.setVisibility(View.GONE);
	}

	/**
	 * Shows the section with debit account, credit account and amount, hiding each row whose value
	 * is missing.
	 */
	private void formatFieldsTFCD(OperationDetail otherFields) {
		View viewGroup = findViewById(R.id.layoutTFCD);
		viewGroup.setVisibility(View.VISIBLE);
		
		String debitAccount = otherFields.getContaDebitar();
		String creditAccount = otherFields.getContaCreditar();
		BigDecimal transferValue = otherFields.getValor();
		String currency = otherFields.getMoeda();

		View layout = viewGroup.findViewById(R.id.layoutDebitAccount);
		TextView value = (TextView) viewGroup.findViewById(R.id.textViewDebitAccountValue);

		if (debitAccount != null && debitAccount.length() > 0)
			value.setText(FormatterClass.formatNumberToGroupBy3(debitAccount));
		else
			layout.setVisibility(View.GONE);

		layout = viewGroup.findViewById(R.id.layoutCreditAccount);
		value = (TextView) viewGroup.findViewById(R.id.textViewCreditAccountValue);
		if (creditAccount != null && creditAccount.length() > 0)
			value.setText(FormatterClass.formatNumberToGroupBy3(creditAccount));
		else
			layout.setVisibility(View.GONE);

		layout = viewGroup.findViewById(R.id.layoutValue);
		value = (TextView) viewGroup.findViewById(R.id.textViewTransferValueValue);
		TextView currencyTV = (TextView) viewGroup.findViewById(R.id.textViewTransferValueCurrency);
		if (transferValue != null)
		{
			value.setText(FormatterClass.formatNumberToDisplay(transferValue));
			currencyTV.setText(currency);
		}
		else
			layout.setVisibility(View.GONE);

	}
	
	/**
	 * Shows the recharge section. Here StringUtils.isNotBlank decides each row, so a value made
	 * only of spaces hides its row. Most rows are set to VISIBLE or GONE explicitly, so the result
	 * does not depend on the layout's default visibility.
	 */
	private void formatFieldsCREC(OperationDetail otherFields){
		View viewGroup = findViewById(R.id.layoutCREC);
		viewGroup.setVisibility(View.VISIBLE);
		
		String debitAccount = otherFields.getContaDebitar();
		String entity = otherFields.getEntidade();
		String voucherDescription = otherFields.getDescricaoRecarga();
		BigDecimal purchaseValue = otherFields.getValor();
		String currency = otherFields.getMoeda();
		String phoneNumber = otherFields.getTelefone();
		String additionalField = otherFields.getCampoAdicional();
		String additionalFieldValue = otherFields.getValorAdicional();
		String responseReference = otherFields.getReferenciaRecarga();
		String responseVoucherCode = otherFields.getCodigoRecarga();
		String responseElectricityValue = otherFields.getValorEnergia();
		String responseVat = otherFields.getIva();
		String responseDebt = otherFields.getDivida();
		String responseRadioRate = otherFields.getTaxaRadio();
		String responseGarbageRate = otherFields.getTaxaLixo();
		String responseEnergy = otherFields.getEnergia();
		String responsePaymentReference = otherFields.getReferenciaPagamento();
		String responsePaymentReceipt = otherFields.getNumeroRecibo(); 
		
		View layout = viewGroup.findViewById(R.id.layoutDebitAccount);
		TextView value = (TextView) viewGroup.findViewById(R.id.textViewDebitAccountValue);
		if (debitAccount != null && debitAccount.length() > 0)
			value.setText(FormatterClass.formatNumberToGroupBy3(debitAccount));
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutEntity);
		value = (TextView) viewGroup.findViewById(R.id.textViewEntityValue);
		if (StringUtils.isNotBlank(entity))
			value.setText(entity);
		else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutVoucherDescription);
		value = (TextView) viewGroup.findViewById(R.id.textViewVoucherDescriptionValue);
		if (StringUtils.isNotBlank(voucherDescription))
			value.setText(voucherDescription);
		else
			layout.setVisibility(View.GONE);
		
		// The purchase amount row is never hidden; when the value is null the text views keep
		// whatever the layout holds.
		value = (TextView) viewGroup.findViewById(R.id.textViewPurchaseValueValue);
        TextView currencyTv = (TextView) viewGroup.findViewById(R.id.textViewPurchaseValueCurrency);
		
		if (purchaseValue != null) {
			value.setText(FormatterClass.formatNumberToDisplay(purchaseValue));
	        currencyTv.setText(currency);
		}
		
		layout = viewGroup.findViewById(R.id.layoutPhoneNumber);
		value = (TextView) viewGroup.findViewById(R.id.textViewPhoneNumberValue);
		if (StringUtils.isNotBlank(phoneNumber)){
			value.setText(phoneNumber);
			layout.setVisibility(View.VISIBLE);
		} else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutAdditionalField);
		TextView subvalue = (TextView) viewGroup.findViewById(R.id.textViewAdditionalFieldLabel);
		value = (TextView) viewGroup.findViewById(R.id.textViewAdditionalFieldValue);
		if (StringUtils.isNotBlank(additionalField)) {
			// The label is looked up as a string resource named from the trimmed, lower-cased
			// field plus "_label". For example, " Meter " gives "meter_label". getIdentifier
			// returns 0 when no such resource exists, and then the trimmed raw text is shown as
			// the label.
			String key = additionalField.trim().toLowerCase()+"_label";
			int i = getResources().getIdentifier(key, "string", getPackageName());
			String label = i == 0? additionalField.trim():getResources().getString(i);
			subvalue.setText(label);
			value.setText(additionalFieldValue);
			layout.setVisibility(View.VISIBLE);
		} else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutResponseReference);
		value = (TextView) viewGroup.findViewById(R.id.textViewResponseReferenceValue);
		// The reference row is shown only when there is no voucher code, so at most one of the
		// reference and voucher code rows is visible.
		if (StringUtils.isNotBlank(responseReference) && StringUtils.isBlank(responseVoucherCode)){
			value.setText(responseReference);
			layout.setVisibility(View.VISIBLE);
		} else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutResponseVoucherCode);
		value = (TextView) viewGroup.findViewById(R.id.textViewResponseVoucherCodeValue);
		if (StringUtils.isNotBlank(responseVoucherCode)){
			value.setText(responseVoucherCode);
			layout.setVisibility(View.VISIBLE);
		} else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutResponseElectricityValue);
		value = (TextView) viewGroup.findViewById(R.id.textViewResponseElectricityValueValue);
		if (StringUtils.isNotBlank(responseElectricityValue)){
			value.setText(responseElectricityValue);
			layout.setVisibility(View.VISIBLE);
		} else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutResponseVat);
		value = (TextView) viewGroup.findViewById(R.id.textViewResponseVatValue);
		if (StringUtils.isNotBlank(responseVat)){
			value.setText(responseVat);
			layout.setVisibility(View.VISIBLE);
		} else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutResponseDebt);
		value = (TextView) viewGroup.findViewById(R.id.textViewResponseDebtValue);
		if (StringUtils.isNotBlank(responseDebt)){
			value.setText(responseDebt);
			layout.setVisibility(View.VISIBLE);
		} else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutResponseRadioRate);
		value = (TextView) viewGroup.findViewById(R.id.textViewResponseRadioRateValue);
		if (StringUtils.isNotBlank(responseRadioRate)){
			value.setText(responseRadioRate);
			layout.setVisibility(View.VISIBLE);
		} else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutResponseGarbageRate);
		value = (TextView) viewGroup.findViewById(R.id.textViewResponseGarbageRateValue);
		if (StringUtils.isNotBlank(responseGarbageRate)){
			value.setText(responseGarbageRate);
			layout.setVisibility(View.VISIBLE);
		} else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutResponseEnergy);
		value = (TextView) viewGroup.findViewById(R.id.textViewResponseEnergyValue);
		if (StringUtils.isNotBlank(responseEnergy)){
			value.setText(responseEnergy);
			layout.setVisibility(View.VISIBLE);
		} else
			layout.setVisibility(View.GONE);
		

		layout = viewGroup.findViewById(R.id.layoutResponsePaymentReference);
		value = (TextView) viewGroup.findViewById(R.id.textViewResponsePaymentReferenceValue);
		if (StringUtils.isNotBlank(responsePaymentReference)){
			value.setText(responsePaymentReference);
			layout.setVisibility(View.VISIBLE);
		} else
			layout.setVisibility(View.GONE);
		
		layout = viewGroup.findViewById(R.id.layoutResponsePaymentReceipt);
		value = (TextView) viewGroup.findViewById(R.id.textViewResponsePaymentReceiptValue);
		if (StringUtils.isNotBlank(responsePaymentReceipt)){
			value.setText(responsePaymentReceipt);
			layout.setVisibility(View.VISIBLE);
		} else
			layout.setVisibility(View.GONE);
	}
	

	/**
	 * Sends an approval ("A") of the operation. A credential is attached only when reqCred has a
	 * type and a key, and its value is the PIN typed into pinMenu, or null when no PIN menu is
	 * shown.
	 */
	public void executePendingOperationTreatment(ResponsePendingOperationTreatment response2, ResponseOperationDetail response) {
		// Nothing is sent when the treatment data is null; this happens on the fallback single
		// button path when the extra is missing.
		if (response2 != null) {
			FilledCredential filledcred = null;
			if (response2.getReqCred() != null && response2.getReqCred().getType() != null 
					&& response2.getReqCred().getKey() != null) {
				String type = response2.getReqCred().getType();
				String key = response2.getReqCred().getKey();
				// pinMenu is null when no PIN step was shown, so the credential then carries a
				// null value.
				String val = pinMenu != null ? pinMenu.getPin() : null;

				filledcred = new FilledCredential(type, key, val);
			}
			// The approval carries the operation id, the detail's date and transaction code, and
			// logId, with operation type APPROVE.
			RequestPendingOperationTreatment request = new RequestPendingOperationTreatment(filledcred, response2.getOprId(), response.getDateTime(), logId, APPROVE, response.getTrxCode());
			// Set before the request is executed, so the result handler sees APPROVE even when the
			// answer arrives quickly.
			requestOperType = APPROVE;
			// Only PTFI and PTFO approvals get the debit account, which was taken from the detail
			// when their section was formatted.
			if (response.getTrxCode().equals(PTFI) || response.getTrxCode().equals(PTFO))
				request.setDebitAccount(debitAccount);
			BasePostSpiceRequest<ResponsePendingOperationTreatment> spiceRequest = new BasePostSpiceRequest<ResponsePendingOperationTreatment>(ResponsePendingOperationTreatment.class, request, getSupportFragmentManager(), "json/priv/auth/treatment/exec");
			spiceRequest.setRetryPolicy(null);
	        spiceManager.execute(spiceRequest, new PendingOperationTreatmentSpiceRequestListener());
		}
	}

	/**
	 * Listener for approval responses. This type is also attached in onCreate to a request still
	 * pending, so both paths end in onRequestPendingOperationTreatmentComplete.
	 */
	private final class PendingOperationTreatmentSpiceRequestListener
			implements RequestProgressListener, RequestListener<ResponsePendingOperationTreatment> {

		@Override
		public void onRequestFailure(SpiceException arg0) {
			ErrorHandler.handlePrivateError(null,OperationHistoricConfirmationDetailsFragment.this, arg0);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress arg0) {
			LoadingFragmentHandler.handleProgress(arg0, OperationHistoricConfirmationDetailsFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponsePendingOperationTreatment arg0) {
			onRequestPendingOperationTreatmentComplete(arg0);
		}
	}

	/**
	 * On an answer with no error type, shows the dialog for requestOperType. Its button sets
	 * RESULT_OK for an approval or RESULT_CANCELED for a cancel, with an empty "result" extra, and
	 * then finishes. Any other operation type returns with no dialog. A null or error answer goes
	 * to ErrorHandler.
	 */
	public void onRequestPendingOperationTreatmentComplete(ResponsePendingOperationTreatment response2){
		if (response2 != null && response2.getType() == null) {
			CustomDialogFragment f = null;
			if (requestOperType.equals(APPROVE)) {
				f = new CustomDialogFragment(getResources().getString(R.string.pending_operations_approve_dialog_title), getResources().getString(R.string.pending_operations_approve_dialog_message));
			} else if (requestOperType.equals(CANCEL)) {
				f = new CustomDialogFragment(getResources().getString(R.string.pending_operations_cancel_dialog_title), getResources().getString(R.string.pending_operations_cancel_dialog_message));
			} else {
				return;
			}
			
			f.setButtonConfirmOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The caller receives the outcome through the result code; the "result" extra
					// is always an empty string.
					intent.putExtra("result", "");
					if (requestOperType.equals(APPROVE)) {
						setResult(Activity.RESULT_OK, intent);
					} else if (requestOperType.equals(CANCEL)) {
						setResult(Activity.RESULT_CANCELED, intent);
					}
					finish();
				}
			});
			f.show(getSupportFragmentManager(), tag + "Dialog");
		} else {
			ErrorHandler.handlePrivateError(response2, this);
		}
	}

	private void getOperationProof(String[] url){
		GetPdfSpiceRequest spiceRequest = new GetPdfSpiceRequest<ResponseOperationProof>(ResponseOperationProof.class, getSupportFragmentManager(), url, "priv/operproof?", getApplicationContext());
		spiceRequest.setRetryPolicy(null);
		spiceManager.execute(spiceRequest, new OperationProofSpiceRequestListener());
	}

	private final class OperationProofSpiceRequestListener
			implements RequestProgressListener, RequestListener<ResponseOperationProof> {
		
		@Override
		public void onRequestFailure(SpiceException arg0) {
			ErrorHandler.handlePrivateError(null,OperationHistoricConfirmationDetailsFragment.this, arg0);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress arg0) {
			LoadingFragmentHandler.handleProgress(arg0, OperationHistoricConfirmationDetailsFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof response) {
			onRequestOperationProofComplete(response);
		}
		
		/**
		 * A proof response with no error type opens its file through PdfReader; a null or error
		 * response goes to ErrorHandler.
		 */
		private void onRequestOperationProofComplete(ResponseOperationProof response){
			if (response != null && response.getType() == null) {

				PdfReader.openPdf(response.getFile(), OperationHistoricConfirmationDetailsFragment.this);
			} else {
				ErrorHandler.handlePrivateError(response, OperationHistoricConfirmationDetailsFragment.this);
			}
		}
	}
	
	
	/**
	 * Fetches the transaction type list from the public endpoint when the Intent carried none. Its
	 * success handler fills the screen.
	 */
	private void getTransactionTypesList() {
		RequestTransactionTypesList request = new RequestTransactionTypesList();
		BasePostSpiceRequest<ResponseTransactionsTypesList> spiceRequest = new BasePostSpiceRequest<ResponseTransactionsTypesList>(ResponseTransactionsTypesList.class, request, getSupportFragmentManager(), "json/pub/gen/trx/lst");
		spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new TransactionsTypesListSpiceRequestListener());
	}

	private final class TransactionsTypesListSpiceRequestListener
			implements RequestProgressListener, RequestListener<ResponseTransactionsTypesList> {
		@Override
		public void onRequestFailure(SpiceException arg0) {
			ErrorHandler.handlePrivateError(null,OperationHistoricConfirmationDetailsFragment.this, arg0);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress arg0) {
			LoadingFragmentHandler.handleProgress(arg0, OperationHistoricConfirmationDetailsFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseTransactionsTypesList arg0) {
			onRequestTransactionsTypesListComplete(arg0);
		}
	}
	
	/**
	 * A successful list response updates the stored server data and replaces filteredTrxList, then
	 * runs formatFields, which until now waited for this list. A null or error response leaves the
	 * detail rows empty and goes to ErrorHandler.
	 */
	public void onRequestTransactionsTypesListComplete(ResponseTransactionsTypesList response) {
		if (response != null && response.getType() == null) {
			//add server to database
			Server server = new Server(response);
			PersistentData.getSingleton().setServer(server);
			
			// The cast assumes the response holds an ArrayList, the type this field and the Intent
			// extra use.
			filteredTrxList = (ArrayList<TransactionType>) response.getTrxList();
			
			formatFields();
			
		} else {
			ErrorHandler.handlePrivateError(response, this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only the operation type, so a treatment answer that arrives after recreation still
		// chooses between the approve and cancel dialogs.
		outState.putString("requestOperType", requestOperType);
	}

	@Override
	public void onDestroy() {
		// Stops the manager only when it was started. It runs before super.onDestroy, while the
		// activity is still valid.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

}
