/*
 * Shows a tablet screen that confirms a cash advance on a card and sends the calls that authorize
 * and carry it out. Card data, the pending RequestCashAdvance and the server's earlier
 * ResponseCashAdvance arrive as arguments, and onCreate reads them back and starts the
 * SpiceManager that onDestroy stops. onCreateView reads the credentials in that response to choose
 * the controls: a token entry when the second credential has type "3" or "4", a PIN pad when the
 * first has type "1", and otherwise a single confirm button. A confirm click posts an operation
 * authorization while isOperAuth is set, and posts the execution otherwise. A successful execution
 * replaces the content frame with the done fragment, and failures go through ErrorHandler into
 * onRequestCashAdvanceExecutionError. requestCashAdvance is shared state: the execution and
 * new-token calls both write its operation id and filled credential before posting it.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestCashAdvance;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseCashAdvance;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

public class CashAdvanceConfirmationFragmentTablet extends Fragment {
	/**
	 * Log tag used by the lifecycle methods.
	 */
	protected String tag = "CashAdvanceConfirmationFragment";

    /**
     * Kept between onCreateView calls so that an earlier view can be detached from its old parent
     * before a new one is inflated into this field.
     */
    private View fragmentView;
	/**
	 * Stays null until a PIN credential is shown; while it is null, getCashAdvanceExecution sends
	 * a credential with a null value.
	 */
	private PinMenu pinMenu;

    //current fragment variables
    private String cardAccountName;
    private String cardAccountNumber;
    private String creditLimit;
    private String creditAvailable;
    /**
     * Shown directly in front of creditAvailable in the available balance text.
     */
    private String creditAvailableSig;
    private String cardAccountCurrency;
    /**
     * Shown as the associated current account, grouped in threes like the card number.
     */
    private String assocAccCard;

    //cash advance variables
    private RequestCashAdvance requestCashAdvance;
    /**
     * Holds the operation id and the required credentials (getReqCred, getReqCred2), which decide
     * the controls shown and the content of every later request.
     */
    private ResponseCashAdvance responseCashAdvance;
    //RSA TOKEN components
    private EditText smsTokenEt;
    /**
     * Made visible or hidden by initOTPComponent from the default and available authentication
     * methods.
     */
    private Button newSmsTokenBtn, newEmailTokenBtn;
    private LinearLayout smsConfirmationLayout;

    /**
     * Every request from this fragment runs through this manager, so it must be started (onCreate)
     * before any click can send one.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Read at click time, not bind time, so the same confirm listener first authorizes and, once
     * OperAuthRequestListener clears this flag, executes.
     */
    private boolean isOperAuth = false;

    /**
     * onCreate reads every field from getArguments(), so an instance made with this constructor
     * needs the same argument keys set before it is created.
     */
    public CashAdvanceConfirmationFragmentTablet() {
    }

    /**
     * All state arrives through this constructor into fields, and is stored in the arguments
     * Bundle too.
     */
    public CashAdvanceConfirmationFragmentTablet(String cardAccountName,
                                          String cardAccountNumber,
                                          String creditLimit,
                                          String creditAvailable,
                                          String creditAvailableSig,
                                          String cardAccountCurrency,
                                          String assocAccCard,
                                          RequestCashAdvance requestCashAdvance,
                                          ResponseCashAdvance response) {
        super();
        this.cardAccountName = cardAccountName;
        this.cardAccountNumber = cardAccountNumber;
        this.creditLimit = creditLimit;
        this.creditAvailable = creditAvailable;
        this.creditAvailableSig = creditAvailableSig;
        this.cardAccountCurrency = cardAccountCurrency;
        this.assocAccCard = assocAccCard;
        this.requestCashAdvance = requestCashAdvance;
        this.responseCashAdvance = response;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        // Keys here must match those read in onCreate; note that CARD_ACCOUNT_NUMBER holds
        // assocAccCard, while the card number goes under CARD_NUMBER.
        arguments.putString("CARD_NAME", cardAccountName);
        arguments.putString("CARD_NUMBER", cardAccountNumber);
        arguments.putString("CREDIT_LIMIT", creditLimit);
        arguments.putString("AVAILABLE_BALANCE", creditAvailable);
        arguments.putString("AVAILABLE_BALANCE_SIG", creditAvailableSig);
        arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG, cardAccountCurrency);
        arguments.putString("CARD_ACCOUNT_NUMBER", assocAccCard);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestCashAdvance);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
        setArguments(arguments);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reloads every field from the arguments, so the fields hold the same values whether the
		// constructor ran or the system rebuilt the fragment.
		cardAccountName = getArguments().getString("CARD_NAME");
		cardAccountNumber = getArguments().getString("CARD_NUMBER");
		creditLimit = getArguments().getString("CREDIT_LIMIT");
		creditAvailable = getArguments().getString("AVAILABLE_BALANCE");
		creditAvailableSig = getArguments().getString("AVAILABLE_BALANCE_SIG");
		cardAccountCurrency = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG);
		assocAccCard = getArguments().getString("CARD_ACCOUNT_NUMBER");
		requestCashAdvance = (RequestCashAdvance) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		responseCashAdvance = (ResponseCashAdvance) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		Log.d(tag, "CashAdvanceConfirmationFragment onCreate");
        // Bound to the hosting activity; requests sent before this would not run.
        spiceManager.start(getActivity());
        // If an execution request is still pending, this attaches a fresh listener, so that its
        // result still reaches onRequestCashAdvanceExecutionComplete on this instance.
        spiceManager.addListenerIfPending(ResponseCashAdvance.class, null, new CashAdvacneExecutionRequestListener());
	}

	/**
	 * Inflates the confirmation layout and shows the confirmation components
	 * required by the cash advance response
	 * @param inflater
	 * @param container
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(tag, "CardOperationsChangePaymentOptionFragment onCreateView");

		// A view can have only one parent, so any view left from an earlier call is removed from
		// its container first.
		if(fragmentView != null)
		{
		ViewGroup parent = (ViewGroup) fragmentView.getParent();
		if (parent != null) {
			parent.removeView(fragmentView);
		}
		}

		((Private2Activity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//Get confirmation fragment layout
        fragmentView = (LinearLayout) inflater.inflate(R.layout.cash_advance_confirmation_fragment_layout, container, false);

        // AUTHENTICATION LAYOUT COMPONENTS
        smsConfirmationLayout = (LinearLayout)fragmentView.findViewById(R.id.sms_confirmation_layout);

		//Fill confirmation fields and format top menu
		formatConfirmationFields(requestCashAdvance);
		// Highlights the second of the three step indicators, marking this screen as the middle
		// step.
		formatTopMenu();

        //if second credential is of type 3 or 4, an operation authorization is required
        if ((responseCashAdvance != null) && (responseCashAdvance.getReqCred2() != null) && (responseCashAdvance.getReqCred2().getType() != null)  && (responseCashAdvance.getReqCred2().getType().equals("3") || responseCashAdvance.getReqCred2().getType().equals("4"))) {
            // From here a confirm click sends the token to the authorization endpoint first
            // instead of executing.
            isOperAuth = true;

            // Also assigns smsTokenEt, which the click handler and getOperAuth need to be
            // non-null.
            formatReqCred2();

            // The confirm button inside the token layout gets the same click handler as the other
            // paths.
            if (smsConfirmationLayout != null) {
                Button buttonConfirm = (Button)smsConfirmationLayout.findViewById(R.id.confirmButton);
                initButtonConfirmEvent(buttonConfirm);
            }

            // With type "4" the whole new-token container is hidden, so no new SMS or email
            // challenge can be requested; with type "3" the buttons set by initOTPComponent stay.
            if (responseCashAdvance.getReqCred2().getType().equals("4")) {
                LinearLayout newSmsContainer = (LinearLayout)fragmentView.findViewById(R.id.new_sms_container);
                newSmsContainer.setVisibility(View.GONE);

            }

        } else {
            //Verify which type of credential
            if ((responseCashAdvance != null) && (responseCashAdvance.getReqCred() != null) && (responseCashAdvance.getReqCred().getType() != null) && (responseCashAdvance.getReqCred().getType().equals("1"))) {
                //Set pin visible
                LinearLayout pin_layout = (LinearLayout) fragmentView.findViewById(R.id.pin_confirmation_layout);
                // Reached only when no type "3" or "4" second credential applies; the PIN pad is
                // formatted from the credential's value.
                pin_layout.setVisibility(View.VISIBLE);
                //Create instance of menu
                pinMenu = new PinMenu((Private2Activity) getActivity());
                //format pin menu
                pinMenu.formatMenu(responseCashAdvance.getReqCred().getVal());

                Button buttonConfirm = (Button) pin_layout.findViewById(R.id.buttonConfirm);

                // isOperAuth is false on this path, so a click goes straight to execution with the
                // entered PIN.
                initButtonConfirmEvent(buttonConfirm);

            } else {
                //Set single confirm button visible
                Button singleButtonConfirm = (Button) fragmentView.findViewById(R.id.singleButtonConfirm);
                // Used when neither credential rule matches, including a null response; a click
                // then executes without a PIN.
                singleButtonConfirm.setVisibility(View.VISIBLE);
                initButtonConfirmEvent(singleButtonConfirm);
            }
        }

		return fragmentView;
	}

    /**
     * Binds the shared confirm logic to whichever button the chosen layout holds; it can be called
     * again on another button, as the authorization success path does for the PIN button.
     */
    private void initButtonConfirmEvent(Button buttonConfirm) {
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOperAuth) {
                    getCashAdvanceExecution(responseCashAdvance);

                } else {
                    // An empty token is caught here and shown as an error dialog, so no
                    // authorization request is sent.
                    if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
                        getOperAuth();

                    } else {

                            CustomDialogFragment errorDialog = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
                            errorDialog.show(getParentFragmentManager(), "error");
                    }

                }
            }
        });
    }
	
	/**
	 * Only logs; no state is refreshed on resume.
	 */
	@Override
	public void onResume() {
		Log.d(tag, "CashAdvanceConfirmationFragment onResume");
		super.onResume();
	}


    /**
	 * Function responsible to format the menu in top of confirmation page
	 */
	private void formatTopMenu()
	{
		//First indicator
		TextView textView1 = (TextView) fragmentView.findViewById(R.id.firstIndicator);
		// Clearing the background and using grey text marks an inactive step; the second indicator
		// gets the rounded shape and white text instead.
		textView1.setBackgroundDrawable(null);
		textView1.setTextColor(getResources().getColor(R.color.text_grey_dark));
		//Second indicator
		TextView textView2 = (TextView) fragmentView.findViewById(R.id.secondIndicator);
		textView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		textView2.setTextColor(getResources().getColor(R.color.white));
		//Third indicator
		TextView textView3 = (TextView) fragmentView.findViewById(R.id.thirdIndicator);
		textView3.setBackgroundDrawable(null);
		textView3.setTextColor(getResources().getColor(R.color.text_grey_dark));
	}

	/**
	 * Fills the confirmation text views with the card account and cash advance data
	 * @param requestCashAdvance
	 */
	private void formatConfirmationFields(RequestCashAdvance requestCashAdvance)
	{
        //Set account name
        TextView textViewAccountNameValue = (TextView)fragmentView.findViewById(R.id.textViewAccountNameValue);
        // The fields come from the arguments, and the amount comes from the pending request.
        textViewAccountNameValue.setText(cardAccountName);

        //Set account number
        TextView textViewAccountNumberValue = (TextView)fragmentView.findViewById(R.id.textViewAccountNumberValue);
        //Format account number in groups of 3
        textViewAccountNumberValue.setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));

        //Set card limit
        TextView textViewLimitValue = (TextView)fragmentView.findViewById(R.id.textViewLimitValue);
        // The limit and the available balance both take the card account currency.
        textViewLimitValue.setText(creditLimit);

        //Set currency for the limit value
        TextView textViewLimitCurrency = (TextView)fragmentView.findViewById(R.id.textViewLimitCurrency);
        textViewLimitCurrency.setText(cardAccountCurrency);

        //Set credit available balance
        TextView textViewAvailableBalanceValue = (TextView)fragmentView.findViewById(R.id.textViewAvailableBalanceValue);
        //Here set signal
        textViewAvailableBalanceValue.setText(creditAvailableSig+creditAvailable);

        //Set balance currency
        TextView textViewAvailableBalanceCurrency = (TextView)fragmentView.findViewById(R.id.textViewAvailableBalanceCurrency);
        textViewAvailableBalanceCurrency.setText(cardAccountCurrency);

        //Current account name
        TextView textViewCardCurrentAccountNameValue = (TextView) fragmentView.findViewById(R.id.textViewCardCurrentAccountNameValue);

        // The associated account number uses the same grouping by three as the card number.
        textViewCardCurrentAccountNameValue.setText(FormatterClass.formatNumberToGroupBy3(assocAccCard));

        //Amount value
        TextView textViewAmountValue = (TextView) fragmentView.findViewById(R.id.textViewAmountValue);
        // The amount is wrapped in a BigDecimal before FormatterClass turns it into display text.
        textViewAmountValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestCashAdvance.getAmount())));

        //Amount Value Currency
        TextView textViewAmountCurrency = (TextView) fragmentView.findViewById(R.id.textViewAmountCurrency);
        textViewAmountCurrency.setText(cardAccountCurrency);

	}

    /**
     * Builds the filled credential and posts the pending request to the execution endpoint. For
     * example, a first credential of type "1" with key K and an entered PIN becomes
     * FilledCredential("1", K, pin). If the first credential lacks a type or key, the credential
     * sent is null. Nothing is sent when responseCashAdvance is null.
     */
    private void getCashAdvanceExecution(ResponseCashAdvance responseCashAdvance) {

        String filledType = null;
        String filledKey = null;
        String filledVal = null;
        FilledCredential filledCred = null;

        if (responseCashAdvance != null) {
            if ((responseCashAdvance.getReqCred() != null) && (responseCashAdvance.getReqCred().getType() != null) && (responseCashAdvance.getReqCred().getKey() != null)) {
                filledType = responseCashAdvance.getReqCred().getType();
                filledKey = responseCashAdvance.getReqCred().getKey();
                filledVal = (pinMenu != null) ? pinMenu.getPin() : null;
                filledCred = new FilledCredential(filledType, filledKey, filledVal);
            }
            // Always overwrites the filled credential, so any credential getNewOTP placed on the
            // shared request is replaced here, even by null.
            requestCashAdvance.setFilledCred(filledCred);
            requestCashAdvance.setOprId(responseCashAdvance.getOprId());

            BasePostSpiceRequest<ResponseCashAdvance> spiceRequest = new BasePostSpiceRequest<ResponseCashAdvance>(ResponseCashAdvance.class, requestCashAdvance, getParentFragmentManager(), "json/priv/payment/chad/exec");
            // A null retry policy in RoboSpice means the execution post is not resent on failure.
            spiceRequest.setRetryPolicy(null);

            // Results arrive in onRequestCashAdvanceExecutionComplete; failures clear the PIN and
            // go to the error path.
            spiceManager.execute(spiceRequest, new CashAdvacneExecutionRequestListener());

        }
    }

    /**
     * A response counts as successful only when it is non-null and its type is null; any type
     * value is handled as an error.
     */
    public void onRequestCashAdvanceExecutionComplete(ResponseCashAdvance responseCashAdvanceExecution)   {
        if ((responseCashAdvanceExecution != null) && (responseCashAdvanceExecution.getType() == null)) {

            //If response is valid, go to next fragment
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            CashAdvanceDoneFragmentTablet cashAdvanceDoneFragment = new CashAdvanceDoneFragmentTablet(cardAccountName,
                                                                                                      cardAccountNumber,
                                                                                                      cardAccountCurrency,
                                                                                                      requestCashAdvance.getAmount(),
                                                                                                      assocAccCard,
                                                                                                      responseCashAdvanceExecution);
            // The done fragment replaces this one in the card operations frame, and the
            // transaction is not added to the back stack.
            transaction.replace(R.id.content_frame_card_operations, cashAdvanceDoneFragment, CashAdvanceDoneFragmentTablet.class.getName());
            transaction.commit();



        } else
        {
            // The PIN is cleared on an error response so a new attempt starts empty.
            if (pinMenu != null) {
                pinMenu.clearPin();
            }
            //Dialog to show the error message
            onRequestCashAdvanceExecutionError(ErrorHandler.handlePrivateError(responseCashAdvanceExecution, this));
        }
    }

    /**
     * Only two error codes act here: UNKNOWN_RESULT still moves to the done fragment with the
     * error response, and BUSINESS_ERROR pops the back stack; other codes change nothing in this
     * method.
     */
    public void onRequestCashAdvanceExecutionError(ErrorStatus errorStatus)
    {

        int errorcode = errorStatus.getErrorCode();

        if (errorcode == ErrorHandler.UNKNOWN_RESULT) {
            ResponseCashAdvance responseCashAdvance = (ResponseCashAdvance) errorStatus.getErrorResponse();

            //Go to next fragment with the error response
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            CashAdvanceDoneFragmentTablet cashAdvanceDoneFragment = new CashAdvanceDoneFragmentTablet(cardAccountName,
                    cardAccountNumber,
                    cardAccountCurrency,
                    requestCashAdvance.getAmount(),
                    assocAccCard,
                    responseCashAdvance);
            transaction.replace(R.id.content_frame_card_operations, cashAdvanceDoneFragment, CashAdvanceDoneFragmentTablet.class.getName());
            transaction.commit();
        }

        //If dialog is to go back to menu
        if (errorcode == ErrorHandler.BUSINESS_ERROR)
        {
            //Pop back stack
            getFragmentManager().popBackStack();
        }

    }


    @Override
    public void onDestroy() {
        // The stop is asked for only if the manager was started, matching the start in onCreate.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }


    /**
     * Inicialize and display OTP component with Sms or Email new challenge buttons
     */
    private void formatReqCred2() {
        // Called only on the second-credential path, where the token layout becomes visible.
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = (EditText)smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = (Button)smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = (Button)smsConfirmationLayout.findViewById(R.id.new_email_token_btn);

        initOTPComponent();
    }

    private void initOTPComponent() {
        // Both values come from the shared PersistentData singleton and are read each time the
        // token component is set up.
        List<AuthenticationMethod> list = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultAuth = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        AuthenticationMethod sms = AuthenticationMethod.getSMSInstance();
        AuthenticationMethod email = AuthenticationMethod.getEmailInstance();

        // Each button asks for a new challenge through its own method, SMS or email.
        newSmsTokenBtn.setOnClickListener( view -> {
            getNewOTP(sms);
        });

        newEmailTokenBtn.setOnClickListener(view1 -> {
            getNewOTP(email);
        });

        // the default method and the available methods decide which OTP buttons are displayed
        if (defaultAuth != null) {
            // Types are compared as plain ints, and a default that matches neither method leaves
            // both buttons as the layout had them until the list checks below.
            if (sms.getType() == defaultAuth.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if (email.getType() == defaultAuth.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            // These checks can only make buttons visible. For example, a default of SMS with email
            // in the list shows both buttons.
            if (list != null && hasMethod(sms.getType(), list)) newSmsTokenBtn.setVisibility(View.VISIBLE);
            if (list != null && hasMethod(email.getType(), list)) newEmailTokenBtn.setVisibility(View.VISIBLE);
        } else {
            //^ no methods
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear search by type; despite the parameter name, any method type works, and an empty list
     * gives false.
     */
    private boolean hasMethod(int sms, List<AuthenticationMethod> list) {
        for (AuthenticationMethod m : list) {
            if (m.getType() == sms) return true;
        }
        return false;
    }

    /**
     * Sends the entered token with the second credential's type and key, together with the
     * operation id. If the second credential is missing, the request still goes out with a null
     * credential.
     */
    private void getOperAuth() {


        FilledCredential filledCred = null;

        if (responseCashAdvance != null) {
            if ((responseCashAdvance.getReqCred2() != null) && (responseCashAdvance.getReqCred2().getType() != null) && (smsTokenEt != null)) {

                String filledType = responseCashAdvance.getReqCred2().getType();
                String filledKey = responseCashAdvance.getReqCred2().getKey();
                String filledVal = smsTokenEt.getText().toString();

                filledCred = new FilledCredential(filledType, filledKey, filledVal);
            }

            RequestOperAuth requestOperAuth = new RequestOperAuth(responseCashAdvance.getOprId(), filledCred);

            // Posted without retries, like the other requests here.
            BasePostSpiceRequest<ResponseOperAuth> spiceRequest = new BasePostSpiceRequest<ResponseOperAuth>(ResponseOperAuth.class, requestOperAuth, getParentFragmentManager(), "json/priv/rsa/oper/auth");
            spiceRequest.setRetryPolicy(null);

            spiceManager.execute(spiceRequest, new OperAuthRequestListener());
        }
    }

    /**
     * Handles the result of the operation authorization and decides whether a PIN is still needed.
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {
        @Override
        public void onRequestSuccess(ResponseOperAuth operAuth) {

            // Same success rule as execution: non-null with no type.
            if (operAuth != null && operAuth.getType() == null) {
                isOperAuth = false;
                // With a type "1" first credential, the token layout is swapped for the PIN pad
                // and execution waits for a second click; otherwise execution starts at once.
                if ((responseCashAdvance != null) && (responseCashAdvance.getReqCred() != null) && responseCashAdvance.getReqCred().getType() != null && (responseCashAdvance.getReqCred().getType().equals("1"))) {
                    smsConfirmationLayout.setVisibility(View.GONE);

                    //Set pin visible
                    LinearLayout pin_layout = (LinearLayout) fragmentView.findViewById(R.id.pin_confirmation_layout);
                    pin_layout.setVisibility(View.VISIBLE);
                    //Create instance of menu
                    pinMenu = new PinMenu((Private2Activity) getActivity());
                    //format pin menu
                    pinMenu.formatMenu(responseCashAdvance.getReqCred().getVal());

                    Button buttonConfirm = (Button) pin_layout.findViewById(R.id.buttonConfirm);

                    initButtonConfirmEvent(buttonConfirm);
                    return;
                } else {
                    //Next request - priv/payment/chad/exec
                    getCashAdvanceExecution(responseCashAdvance);
                    return;
                }
            }

            // Reached for a null response or one that carries an error type.
            onRequestCashAdvanceExecutionError(ErrorHandler.handlePrivateError(operAuth, CashAdvanceConfirmationFragmentTablet.this));
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Transport failures go through the same error routing as server errors.
            onRequestCashAdvanceExecutionError(ErrorHandler.handlePrivateError(null, CashAdvanceConfirmationFragmentTablet.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            // Progress updates drive the shared loading indicator.
            LoadingFragmentHandler.handleProgress(requestProgress, CashAdvanceConfirmationFragmentTablet.this);
        }
    }

    /**
     * Used both for execution posts and for the pending-request listener attached in onCreate.
     */
    private final class CashAdvacneExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseCashAdvance> {
        @Override
        public void onRequestSuccess(final ResponseCashAdvance responseCashAdvanceExecution) {
            onRequestCashAdvanceExecutionComplete(responseCashAdvanceExecution);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The PIN is cleared on transport failure so the user re-enters it.
            if (pinMenu != null) {
                pinMenu.clearPin();
            }

            //Dialog to show the error message
            onRequestCashAdvanceExecutionError(ErrorHandler.handlePrivateError(null, CashAdvanceConfirmationFragmentTablet.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, CashAdvanceConfirmationFragmentTablet.this);
        }
    }

    /**
     * Requests a new challenge through the chosen method, reusing the pending cash advance
     * request. It needs responseCashAdvance to be set; a missing filled credential is created.
     */
    private void getNewOTP(AuthenticationMethod type) {

        if (requestCashAdvance != null) {
            // The operation id of the earlier response ties the new challenge to the same
            // operation.
            requestCashAdvance.setOprId(responseCashAdvance.getOprId());
            // The chosen method's int type is stored as a string; an existing credential keeps its
            // other values and has only its type changed.
            if (requestCashAdvance.getFilledCred() == null) {
                requestCashAdvance.setFilledCred(new FilledCredential(String.valueOf(type.getType())));
            } else {
                requestCashAdvance.getFilledCred().setType(String.valueOf(type.getType()));
            }

            // Only the response's type is used: an error type goes to the error handler, else a
            // confirmation dialog is shown.
            BasePostSpiceRequest<ResponseCashAdvance> spiceRequest = new BasePostSpiceRequest<ResponseCashAdvance>(ResponseCashAdvance.class, requestCashAdvance, getParentFragmentManager(), "json/priv/trf/external/chall");
            spiceRequest.setRetryPolicy(null);

            // The same listener serves both SMS and email challenges.
            spiceManager.execute(spiceRequest, new NewSmsTokenRequestListener());
        }
    }

    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseCashAdvance> {
        @Override
        public void onRequestSuccess(ResponseCashAdvance responseCashAdvance) {
                // The parameter shadows the field, so the new response is only checked and is
                // never stored in responseCashAdvance.
                if (responseCashAdvance != null && responseCashAdvance.getType() != null) {
                    onRequestCashAdvanceExecutionError(ErrorHandler.handlePrivateError(responseCashAdvance, CashAdvanceConfirmationFragmentTablet.this));
                    return;
                }
                CustomDialogFragment successDialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
                // While the app is in the background, the dialog is queued with ErrorHandler
                // instead of being shown now.
                if(!ApplicationClass.isBackground) {
                    successDialog.show(getParentFragmentManager(), "success");
                } else {
                    ErrorHandler.addToPendingDialogs(successDialog);
                }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            //Dialog to show the error message
            onRequestCashAdvanceExecutionError(ErrorHandler.handlePrivateError(null, CashAdvanceConfirmationFragmentTablet.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            // Progress for the new challenge uses the same loading handler.
            LoadingFragmentHandler.handleProgress(requestProgress, CashAdvanceConfirmationFragmentTablet.this);
        }
    }

}
