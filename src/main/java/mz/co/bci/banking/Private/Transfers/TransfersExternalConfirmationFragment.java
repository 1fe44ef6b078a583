/*
 * Shows the summary of an external transfer prepared on an earlier screen, lets the user confirm
 * it, and posts the execution request. onCreate reads the request and its simulation response from
 * intent extras and fills the summary. It then picks one of three confirmation panels: a token
 * panel when the simulation's reqCred2 type is "3" or "4", a PIN panel when reqCred type is "1",
 * or else a single confirm button. A token is first checked by the authentication endpoint, and
 * only a successful check clears isOperAuth and leads to the PIN panel or straight to execution.
 * Execution success opens the done screen; failures go through ErrorHandler to a dialog or the
 * done screen, and every request runs through one SpiceManager tied to the activity's lifecycle.
 */
package mz.co.bci.banking.Private.Transfers;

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
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestExternalTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseExternalTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseExternalTransferSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.DateUtils;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;
import mz.co.bci.utils.main.DialogPopup;

import org.apache.commons.lang3.StringUtils;

/**
 * Built from two intent extras, the prepared request and the simulation response, which stay in
 * fields that the click handlers and request listeners below read and change.
 */
public class TransfersExternalConfirmationFragment extends SessionActivity {

    protected final String TAG = "TransfersInterBankConf";
    /**
     * Request from the previous screen; it is changed in place before sending (filled credential,
     * operation id) and is passed on to the done screen.
     */
    private RequestExternalTransfer requestTransfer;
    /**
     * Simulation response. Its reqCred and reqCred2 choose the confirmation panel, and its oprId
     * links the execution, token check and new-token requests to the simulated operation.
     */
    private ResponseExternalTransferSimulation responseTransfer;
    /**
     * Created only when the PIN panel is shown, so it stays null for the token and single-button
     * paths.
     */
    private PinMenu pinMenu;
    /**
     * Started in onCreate and stopped in onDestroy; the execution, token check and new-token
     * requests all go through it.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    
    private LinearLayout smsConfirmationLayout;
    private Button newEmailTokenBtn, newSmsTokenBtn;
    private EditText smsTokenEt;
    /**
     * True while a token still has to be accepted before execution; the confirm click reads it,
     * and a successful token check sets it back to false.
     */
    private boolean isOperAuth = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TransfersExternalConfirmationFragment onCreate");

        // The manager must be started before listeners are added or requests run. If an execution
        // request is still pending in the service, a fresh listener is attached so its result is
        // still handled here.
        spiceManager.start(this);
        spiceManager.addListenerIfPending(ResponseExternalTransferExecution.class, null, new ExternalTransferExecutionRequestListener());
        
        // The layout has to be set before formatConfirmationFields and formatTopMenu, since both
        // look up views in it.
        setContentView(R.layout.transfers_external_confirmation_fragment_layout);
        
        // get bundle data to prefill fields
        requestTransfer = (RequestExternalTransfer) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        // requestTransfer is dereferenced without a check, so the request extra must be present.
        formatConfirmationFields(requestTransfer);

        responseTransfer = (ResponseExternalTransferSimulation) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        
        formatTopMenu();
        
        // CHECK TYPE OF CREDENTIALS USED FOR AUTHENTICATION AND SHOW CORRESPONDING MEANS.
        smsConfirmationLayout = (LinearLayout)findViewById(R.id.sms_confirmation_layout);
        // A reqCred2 type of "3" or "4" takes precedence over reqCred. The token panel comes
        // first, and any PIN step is shown only after the token is accepted in
        // OperAuthRequestListener.
        if (responseTransfer != null && responseTransfer.getReqCred2() != null &&
        		responseTransfer.getReqCred2().getType() != null && 
        		(responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4")) ){
        	isOperAuth = true;
        	formatReqCred2();

        	// The confirm button inside the token layout gets the shared handler, which sends the
        	// token while isOperAuth is true.
        	if(smsConfirmationLayout != null){
        		Button singleButtonConfirm  = (Button)smsConfirmationLayout.findViewById(R.id.confirmButton);
        		initButtonConfirmEvent(singleButtonConfirm);
        	}
        	
        	// For type "4" the new_sms_container is hidden, so no new-token buttons are offered.
        	if(responseTransfer.getReqCred2().getType().equals("4")){
        		LinearLayout errorLayout = (LinearLayout)findViewById(R.id.new_sms_container);
        		errorLayout.setVisibility(LinearLayout.GONE);
        	}
        }else{
        	// Without a token step, a reqCred type of "1" shows the PIN panel, which is built from
        	// reqCred's val.
        	if(responseTransfer != null && responseTransfer.getReqCred() != null &&
        		responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")){
        		LinearLayout pinConfirmationLayout = (LinearLayout)findViewById(R.id.pin_confirmation_layout);
        		pinConfirmationLayout.setVisibility(LinearLayout.VISIBLE);
        		pinMenu = new PinMenu(this);
        		pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
        		Button buttonConfirm = (Button)pinConfirmationLayout.findViewById(R.id.buttonConfirm);
        		initButtonConfirmEvent(buttonConfirm);
        	}else{
        		// Any other case, including a missing simulation, uses the plain button. Execution
        		// then sends a credential only when reqCred has both type and key, with a null
        		// value because pinMenu is null.
        		Button singleButtonConfirm  = (Button)findViewById(R.id.singleButtonConfirm);
        		singleButtonConfirm.setVisibility(LinearLayout.VISIBLE);
        		initButtonConfirmEvent(singleButtonConfirm);
        	}
        }
        
        
    }
    
    /**
     * One handler serves whichever button is visible, and isOperAuth is read at click time. An
     * empty or missing token field shows an error dialog and sends nothing.
     */
    private void initButtonConfirmEvent(Button button){
    	button.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(!isOperAuth){
    				getExternalTransferExecution(responseTransfer);
    			}else{
    				if(smsTokenEt!=null && !smsTokenEt.getText().toString().isEmpty()){
    					getOperAuth();
    				}else{
    					CustomDialogFragment changeIntlLimitErrorDialog = new CustomDialogFragment(getResources().getString(R.string.error), 
    							getResources().getString(R.string.rsa_error_empty_token));
    					changeIntlLimitErrorDialog
    					.show(getSupportFragmentManager(), "error");
    				}
    			}
    		}
    	});
    }
    
    @Override
    public void onResume() {
        Log.d(TAG, "TransfersInterBankConfirmationFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitle(this,getResources().getString(R.string.transfers_common_title),getResources().getString(R.string.transfers_interbank));
        showActionBarItens(R.drawable.bci_logo_selector,null, true);

        // When smsMenuLayout is present, its token field replaces the one bound in formatReqCred2;
        // otherwise the earlier field is kept.
        LinearLayout smsMenuLayout = (LinearLayout)findViewById(R.id.smsMenuLayout);
        
        if(smsMenuLayout != null){
        	smsTokenEt = (EditText)smsMenuLayout.findViewById(R.id.sms_token_et);
        }
        
        // smsTokenEt can still be null here when neither layout supplied the field.
        readSMS(smsTokenEt);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home action only closes the screen, so nothing is sent.
        if (item.getItemId() == android.R.id.home) {            
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Formats top menu
     */
    private void formatTopMenu() {
        // Only the second of the three indicators gets the rounded background; the other two have
        // theirs cleared.
        TextView txtView1 = (TextView)findViewById(R.id.firstIndicator);
        txtView1.setBackgroundDrawable(null);
        
        TextView txtView2 = (TextView)findViewById(R.id.secondIndicator);
        txtView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        
        TextView txtView3 = (TextView)findViewById(R.id.thirdIndicator);
        txtView3.setBackgroundDrawable(null);
    }
    
    /**
     * Formats external transfer confirmation fields
     * @param reqTransfer Request object
     */
    private void formatConfirmationFields(RequestExternalTransfer reqTransfer) {   	
    	
        // set debit account number
        TextView textViewDebitAccountValue = (TextView)findViewById(R.id.textViewDebitAccountValue);
        textViewDebitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(reqTransfer.getDebAcc()));
        
        // Get destination nib
        TextView textViewDestinationNibValue= (TextView)findViewById(R.id.textViewDestinationNibValue);
        String nib = reqTransfer.getNib();
        nib = FormatterClass.formatNumberToNib(nib); 
        textViewDestinationNibValue.setText(nib);   		 
       
        // Get transferValue
        TextView textViewTransfersValueValue = (TextView)findViewById(R.id.textViewTransferValueValue);
        BigDecimal amount = new BigDecimal(reqTransfer.getAmount());
        textViewTransfersValueValue.setText(FormatterClass.formatNumberToDisplay(amount));
        
        // Get currency
        TextView textViewCurCurrencyValue = (TextView) findViewById(R.id.textViewTransferValueCurrency); 
        textViewCurCurrencyValue.setText(reqTransfer.getCur());
        
        // Get Beneficiary name
        TextView textViewBeneficiaryNameValue = (TextView) findViewById(R.id.textViewBeneficiaryNameValue); 
        textViewBeneficiaryNameValue.setText(reqTransfer.getBenefName());
        
        // Get Beneficiary description
        TextView textViewBeneficiaryDescriptionValue = (TextView) findViewById(R.id.textViewBeneficiaryDescriptionValue); 
        textViewBeneficiaryDescriptionValue.setText(reqTransfer.getDescBenef());
        
        // Get Payer description
        TextView textViewPayerDescriptionValue = (TextView) findViewById(R.id.textViewPayerDescriptionValue); 
        textViewPayerDescriptionValue.setText(reqTransfer.getDescOrderer());
        
        // Get trf frequency
        TextView textViewTrfFrequencyValue = (TextView) findViewById(R.id.textViewTrfTypeFrequencyValue);
        // Get trf due date
        TextView textViewTrfDueDateValue = (TextView) findViewById(R.id.textViewTrfDueDateValue);        
        // Get trf type        
        TextView textViewTrfTypeValue = (TextView) findViewById(R.id.textViewTrfTypeValue);
        
        // Get TextClass views        
        TextView textViewTrfType = (TextView) findViewById(R.id.textViewTrfTypeLabel);
        TextView textViewTrfDueDate = (TextView) findViewById(R.id.textViewTrfDueDateLabel);
        
        /**
         * If transfer type is periodic default behavior applies
         */
        String type = getString(R.string.periodic_text);
        // Any trfType other than "E" (either case) keeps the periodic text. A null trfType would
        // throw here. For "E", the due date and frequency values and the type and due-date labels
        // are hidden.
        if(reqTransfer.getTrfType().equalsIgnoreCase("E")){
        	
        	type = getString(R.string.eventual_text);
        	
        	// Hide unnecessary fields for "E" type transfer
        	textViewTrfDueDateValue.setVisibility(View.GONE);
        	textViewTrfFrequencyValue.setVisibility(View.GONE);
        	// Hide labels
        	textViewTrfType.setVisibility(View.GONE);
        	textViewTrfDueDate.setVisibility(View.GONE);
        	
        } else {
        	// Prefill fields
            // Get trf due date
            if(reqTransfer.getTrfDueDate() != null)
            	textViewTrfDueDateValue.setText(FormatterClass.formatDateToDisplay(reqTransfer.getTrfDueDate()));
            // Get frequency
            if(reqTransfer.getTrfPeriodType() != null){   
            	// The raw period type is turned into display text by DateUtils before it is shown.
            	DateUtils dateUtils = new DateUtils();
            	String periodType = dateUtils.processTrfPeriodType(reqTransfer.getTrfPeriodType());   
            	textViewTrfFrequencyValue.setText(periodType);
            }
        }
        
        
        // The type text is set after the branch, so the periodic and eventual paths share one
        // assignment.
        textViewTrfTypeValue.setText(type);
        
        
        // Get Transfer date
        String trfDate;
        // With no transfer date in the request, today's date is shown.
        if (reqTransfer.getTrfDate() == null)
        	trfDate = FormatterClass.getCurrentDateFormattedToDisplay();
        else  
        	trfDate = FormatterClass.formatDateToDisplay(reqTransfer.getTrfDate());
	    TextView textViewTransferDateValue = (TextView) findViewById(R.id.textViewTransferDateValue); 
	    textViewTransferDateValue.setText(trfDate);
        
        // Get Notification email
	    TextView textViewNotificationEmailValue = (TextView) findViewById(R.id.textViewNotificationEmailValue); 
	    textViewNotificationEmailValue.setText(reqTransfer.geteMail());
	    
	    LinearLayout justificationLayout = (LinearLayout) findViewById(R.id.justificationLayout);

        // A justification that is null, empty or only whitespace hides the whole section.
        if(reqTransfer.getJustification()!=null && StringUtils.isNotBlank(reqTransfer.getJustification())){

            justificationLayout.setVisibility(View.VISIBLE);
            TextView justificationValues = (TextView) findViewById(R.id.justificationDescriptionValue);
            justificationValues.setText(reqTransfer.getJustification());
        }else{
            justificationLayout.setVisibility(View.GONE);
	    }
	    
    }
    
    /**
     * A null simulation sends nothing. When reqCred has both type and key, the PIN typed into
     * pinMenu goes as the credential value, or null when no PIN was asked for. Otherwise the
     * filled credential is set to null.
     */
    private void getExternalTransferExecution(ResponseExternalTransferSimulation resTransferSimulation) {
   	
		if (resTransferSimulation != null) {
			FilledCredential filledCredential = null;

			// Send filledCredential if user performed the simulation with
			// device registered and the owner input device code to validate
			if ((resTransferSimulation.getReqCred() != null) && 
					(resTransferSimulation.getReqCred().getType() != null)
					&& (resTransferSimulation.getReqCred().getKey() != null)) {
				String type = resTransferSimulation.getReqCred().getType();
				String key = resTransferSimulation.getReqCred().getKey();
				String value = pinMenu != null ? pinMenu.getPin() : null;
				filledCredential = new FilledCredential(type, key, value);		
			}

			// This replaces any credential that getNewOTP put on the request, and can set it to
			// null.
			requestTransfer.setFilledCred(filledCredential);
			// The simulation's operation id ties this execution to the simulated transfer.
			requestTransfer.setOprId(resTransferSimulation.getOprId());
			BasePostSpiceRequest<ResponseExternalTransferExecution> orderRequest = new BasePostSpiceRequest<ResponseExternalTransferExecution>(
					ResponseExternalTransferExecution.class, requestTransfer,
					getSupportFragmentManager(),
					"json/priv/trf/external/exec");
			// With no retry policy the execution is not resent automatically; a failure reaches
			// the listener once.
			orderRequest.setRetryPolicy(null);
			spiceManager.execute(orderRequest, new ExternalTransferExecutionRequestListener());
		}
	}
    
	/**
	 * Success means a non-null response whose type is null, because a set type marks an error. The
	 * done screen gets both the response and the request, and finish removes this screen so back
	 * navigation does not return to a submitted confirmation.
	 */
	public void onRequestExternalTransferExecutionComplete(ResponseExternalTransferExecution simulation) {
	    if (simulation != null && simulation.getType() == null) { 
		    Intent intent = new Intent(this, TransfersExternalDoneFragment.class);
		    
		    intent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, simulation);
		    intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
		    startActivity(intent);
		    finish();
	    } else {
	    	// The typed PIN is cleared on any error, so another attempt needs the PIN entered
	    	// again.
	    	if (pinMenu!=null)	
			{
	    		pinMenu.clearPin();
			}
	    	ErrorStatus status = ErrorHandler.handlePrivateError(simulation,this); 
        	onRequestExternalTransferExecutionError(status);
	    }
    }
	
	/**
	 * UNKNOWN_RESULT opens the done screen with only the request extra and keeps this screen open.
	 * BUSINESS_ERROR shows the server's message, and other codes cause no action in this method.
	 */
	public void onRequestExternalTransferExecutionError(ErrorStatus status) {
		if(status.getErrorCode() == ErrorHandler.UNKNOWN_RESULT){
			Intent intent = new Intent(this, TransfersExternalDoneFragment.class);
		    intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
		    startActivity(intent);
		}else if(status.getErrorCode() == ErrorHandler.BUSINESS_ERROR){
			DialogPopup dialog = new DialogPopup(this,getSupportFragmentManager());
			dialog.dialogSimpleException(this,status.getErrorResponse().getMessage());
		}
    }
	
	
	/**
     * Listener for the external transfer execution request
     */
    private final class ExternalTransferExecutionRequestListener implements RequestProgressListener,RequestListener<ResponseExternalTransferExecution> {
 		@Override
 		public void onRequestSuccess(ResponseExternalTransferExecution result) {
 			onRequestExternalTransferExecutionComplete(result);
 		}
 		
 		
 		@Override
		public void onRequestFailure(SpiceException spiceException) {
 			if(pinMenu!=null){
 				pinMenu.clearPin();
 			}
 			// A transport failure has no response body, so null goes to the error handler together
 			// with the exception.
 			ErrorStatus status = ErrorHandler.handlePrivateError(null, TransfersExternalConfirmationFragment.this,spiceException);
 			onRequestExternalTransferExecutionError(status);
 		}
       	
 		@Override
 		public void onRequestProgressUpdate(RequestProgress progress) {
 			// Handle progress of the request
 			LoadingFragmentHandler.handleProgress(progress,TransfersExternalConfirmationFragment.this);
 		}



 	}
    
    @Override
    public void onDestroy() {
    	// shouldStop runs only if start succeeded, matching the start call in onCreate.
    	if(spiceManager.isStarted()){
    		spiceManager.shouldStop();
    	}   	
    	super.onDestroy();
    }
    
    /**
     * Needs smsConfirmationLayout already looked up in onCreate. It shows the token panel and
     * binds the token field and both resend buttons from inside it before wiring them.
     */
    private void formatReqCred2(){
    	smsConfirmationLayout.setVisibility(LinearLayout.VISIBLE);
    	smsTokenEt = (EditText)smsConfirmationLayout.findViewById(R.id.sms_token_et);
    	newSmsTokenBtn = (Button)smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
    	newEmailTokenBtn = (Button)smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
    	
    	initOTPComponent();
    }
    
    /**
     * With a default method, its button is shown and the other one hidden, then each method found
     * in the available list gets its button shown as well. For example, default EMAIL with
     * available [SMS] first hides SMS and then shows it again, so both buttons show. Without a
     * default, only the SMS button is forced visible.
     */
    private void initOTPComponent(){
    	List<AuthenticationMethod> available_ams = PersistentData.getSingleton().getAuthenticationMethods();
    	AuthenticationMethod default_am = PersistentData.getSingleton().getDefaultAuthenticationMethod();
    	final AuthenticationMethod SMS = AuthenticationMethod.getSMSInstance();
    	final AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();
    	
		newSmsTokenBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				getNewOTP(SMS);
			}
		});
		
		newEmailTokenBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				getNewOTP(EMAIL);
			}
		});
		
		if(default_am!=null){
			if(SMS.getType()==default_am.getType()){
				newSmsTokenBtn.setVisibility(LinearLayout.VISIBLE);
				newEmailTokenBtn.setVisibility(LinearLayout.GONE);
			}
			if(EMAIL.getType()==default_am.getType()){
				newEmailTokenBtn.setVisibility(LinearLayout.VISIBLE);
				newSmsTokenBtn.setVisibility(LinearLayout.GONE);
			}
			
			if(available_ams != null && hasMethod(SMS.getType(),available_ams))
				newSmsTokenBtn.setVisibility(LinearLayout.VISIBLE);
			if(available_ams != null && hasMethod(EMAIL.getType(),available_ams))
				newEmailTokenBtn.setVisibility(LinearLayout.VISIBLE);
		}else{
			newSmsTokenBtn.setVisibility(LinearLayout.VISIBLE);
		}
    }
    
    /**
     * A linear scan that stops at the first method with a matching type; an empty list returns
     * false.
     */
    private boolean hasMethod(int type,List<AuthenticationMethod> available_ams){
    	boolean ret = false;
    	
    	for(AuthenticationMethod am : available_ams){
    		if(am.getType()==type){
    			ret = true;
    			break;
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * Sends the typed token with the simulation's operation id. Unlike execution, a null key is
     * allowed here, and a missing reqCred2 sends a null credential.
     */
    private void getOperAuth(){
		if(responseTransfer != null){
			FilledCredential filledCredential = null;
			if((responseTransfer.getReqCred2() != null) && 
					(responseTransfer.getReqCred2().getType() != null)
					&& (smsTokenEt != null)) {
				String type = responseTransfer.getReqCred2().getType();
				String key = responseTransfer.getReqCred2().getKey();
				String value = smsTokenEt.getText().toString();
				filledCredential = new FilledCredential(type, key, value);		
			}
			
			BasePostSpiceRequest<ResponseOperAuth> orderRequest = new BasePostSpiceRequest<ResponseOperAuth>(
					ResponseOperAuth.class, new RequestOperAuth(responseTransfer.getOprId(),filledCredential),
					getSupportFragmentManager(),
					"json/priv/rsa/oper/auth");
		orderRequest.setRetryPolicy(null);
		spiceManager.execute(orderRequest, new OperAuthRequestListener());
		}
    }
	
	/**
	 * Asks the challenge endpoint to send a new token through the chosen method. responseTransfer
	 * must be non-null here; a missing filled credential is created. The type stored in
	 * reqCred2 is also changed, so the next token check sends the new method.
	 */
	private void getNewOTP(AuthenticationMethod am){
		if(requestTransfer != null){
			// The operation id from the first simulation is reused; the new response returned
			// later is not stored.
			requestTransfer.setOprId(responseTransfer.getOprId());
			if (requestTransfer.getFilledCred() == null) {
				// A credential holding only the method type is created when the request has none
				// yet.
				requestTransfer.setFilledCred(new FilledCredential(String.valueOf(am.getType())));
			} else {
				requestTransfer.getFilledCred().setType(String.valueOf(am.getType()));
			}
			if(responseTransfer!=null && responseTransfer.getReqCred2()!=null)
				responseTransfer.getReqCred2().setType(String.valueOf(am.getType()));
			BasePostSpiceRequest<ResponseExternalTransferSimulation> orderRequest = new BasePostSpiceRequest<ResponseExternalTransferSimulation>(
					ResponseExternalTransferSimulation.class, requestTransfer,
					getSupportFragmentManager(),
					"json/priv/trf/external/chall");
			orderRequest.setRetryPolicy(null);
			// Only the response's type field is looked at, to decide between the error path and
			// the success dialog.
			spiceManager.execute(orderRequest, new NewSmsTokenRequestListener());
		}
	}
	
	private final class NewSmsTokenRequestListener implements RequestProgressListener,RequestListener<ResponseExternalTransferSimulation> {
 		@Override
 		public void onRequestSuccess(ResponseExternalTransferSimulation simulation) {
 			// A set type marks an error, which goes through the same handling as execution errors,
 			// so UNKNOWN_RESULT would also open the done screen.
 			if (simulation != null && simulation.getType() != null) {
 				onRequestExternalTransferExecutionError(ErrorHandler.handlePrivateError(simulation, TransfersExternalConfirmationFragment.this));
 				return;
 			}
 			CustomDialogFragment changeIntlLimitSuccessDialog = new CustomDialogFragment(getResources().getString(R.string.success), 
					getResources().getString(R.string.rsa_new_sms_sent));
 			// While the app is in the background the success dialog is queued in ErrorHandler's
 			// pending dialogs instead of being shown.
 			if(!ApplicationClass.isBackground){
 				changeIntlLimitSuccessDialog.show(getSupportFragmentManager(), "success");
 			}else{
 				ErrorHandler.addToPendingDialogs(changeIntlLimitSuccessDialog);
 			}

 		}
    
 		
 		@Override
		public void onRequestFailure(SpiceException spiceException) {
 			ErrorStatus status = ErrorHandler.handlePrivateError(null, TransfersExternalConfirmationFragment.this,spiceException);
 			onRequestExternalTransferExecutionError(status);
 		}
 		
 		@Override
 		public void onRequestProgressUpdate(RequestProgress progress) {
 			// Handle progress of the request
 			LoadingFragmentHandler.handleProgress(progress,TransfersExternalConfirmationFragment.this);
 		}

	}
	
	private final class OperAuthRequestListener implements RequestProgressListener,RequestListener<ResponseOperAuth> {
 		@Override
 		public void onRequestSuccess(ResponseOperAuth responseOperAuth) {
 			// An accepted token clears isOperAuth, so the next confirm click executes. For reqCred
 			// type "1" the token panel is swapped for a new PIN panel and execution waits for the
 			// PIN; otherwise execution starts at once.
 			if(responseOperAuth != null && responseOperAuth.getType() == null){
 				isOperAuth = false;
 				if (responseTransfer != null && responseTransfer.getReqCred() != null &&
 		        		responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")){
 					smsConfirmationLayout.setVisibility(LinearLayout.GONE);
        			LinearLayout pinConfirmationLayout = (LinearLayout)findViewById(R.id.pin_confirmation_layout);
        			pinConfirmationLayout.setVisibility(LinearLayout.VISIBLE);
        			pinMenu = new PinMenu(TransfersExternalConfirmationFragment.this);
        			pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
        			Button buttonConfirm = (Button)pinConfirmationLayout.findViewById(R.id.buttonConfirm);
        			initButtonConfirmEvent(buttonConfirm);
        			return;
 				}else{
 					getExternalTransferExecution(responseTransfer);
 					return;
 				}
 				
 			}
 			// A null or error response is passed to the error handler like any other failure.
 			ErrorStatus status = ErrorHandler.handlePrivateError(responseOperAuth, TransfersExternalConfirmationFragment.this);
 			onRequestExternalTransferExecutionError(status);

 		}
 	 		
 		@Override
		public void onRequestFailure(SpiceException spiceException) {
 			// Transport failures of the token check share the execution error path, with a null
 			// response and the exception.
 			ErrorStatus status = ErrorHandler.handlePrivateError(null, TransfersExternalConfirmationFragment.this,spiceException);
 			onRequestExternalTransferExecutionError(status);
 		}
 		
 		@Override
 		public void onRequestProgressUpdate(RequestProgress progress) {
 			// Handle progress of the request
 			LoadingFragmentHandler.handleProgress(progress,TransfersExternalConfirmationFragment.this);
 		}

	}
}
