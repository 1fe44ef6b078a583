/*
 * Confirmation step of a payment whose server simulation is already done: it shows the chosen
 * service, package, period, amount, account and card, then collects whatever credential the
 * earlier response asks for and posts the execution. onCreate restores state from the arguments
 * and starts the SpiceManager, onCreateView inflates the layout and keeps the hosting activity,
 * and onResume fills the fields and picks one of three confirm paths: a token step, a PIN step or
 * a single button. A confirm click sends the token to the operation-auth endpoint or sends the
 * payment, and success or error then swaps in the done fragment or pops the back stack. The flags
 * isOperAuth and operAuthDone, pinMenu and the mutable requestTransfer are shared by the
 * listeners, so the order of these callbacks matters.
 */
package mz.co.bci.banking.Private.ServicePayments;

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
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.Objects.Period;
import mz.co.bci.jsonparser.Objects.Service;
import mz.co.bci.jsonparser.RequestObjects.RequestMultichoicePayment;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseMultichoiceEntityList;
import mz.co.bci.jsonparser.Responseobjs.ResponseMultichoicePayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

/**
 * Tablet fragment hosted by Private2Activity; onCreateView must run before onResume, because
 * onResume and every request handler use ll and fa set there.
 */
public class MultichoicePaymentsConfirmationFragmentTablet extends Fragment {

    protected final String TAG = "TVPaysConfirmFrag";
    private LinearLayout ll;
    private PinMenu pinMenu;
    private Private2Activity fa;
    /**
     * Runs every request of this screen; started in onCreate and stopped in onDestroy, so requests
     * can only be made between those two calls.
     */
    private final SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Response of the previous step; its oprId ties every later request to the same operation, and
     * its reqCred and reqCred2 decide which confirm path onResume shows.
     */
    private ResponseMultichoicePayment responseTransfer;
    private ResponseMultichoiceEntityList responseEntities;
    /**
     * Request body shared by the execution and new-token calls; both overwrite its oprId and
     * filled credential before posting, so it keeps whatever the last call set.
     */
    private RequestMultichoicePayment requestTransfer;
    private EditText smsTokenEt;
    private Button newSmsTokenBtn, newEmailTokenBtn;
    private String cardNumber;
    private CurrentAccountDetail currentAccountDetail;
    /**
     * Index into responseEntities' dealer list; getDealerValues searches only that dealer's
     * services.
     */
    private int dealerPosition;

    /**
     * True while the token step is pending; the confirm click reads it to choose between operation
     * auth and payment execution.
     */
    private boolean isOperAuth = false;
    /**
     * Set once operation auth succeeds, so that a later onResume does not show the token step
     * again.
     */
    private boolean operAuthDone = false;
    /**
     * Filled by getDealerValues from the ids in requestTransfer; they stay null when no id
     * matches.
     */
    private String serviceDesc, packageDesc, periodDesc, amountCurrency;
    /**
     * Price of the matched period; it stays 0 if no period matches.
     */
    private double amount;

    private LinearLayout smsConfirmationLayout;

    /**
     * No-argument constructor that Android uses to recreate the fragment; state then comes only
     * from the arguments read in onCreate.
     */
    public MultichoicePaymentsConfirmationFragmentTablet() {
    }

    /**
     * Sets the fields directly and also stores them under the same ActivitiesWorkFlow keys that
     * onCreate reads back.
     */
    public MultichoicePaymentsConfirmationFragmentTablet(String cardNumber,
                                                         CurrentAccountDetail currentAccountDetail,
                                                         ResponseMultichoicePayment responseTransfer,
                                                         ResponseMultichoiceEntityList responseEntities,
                                                         RequestMultichoicePayment requestTransfer,
                                                         int dealerPosition) {
        this.cardNumber = cardNumber;
        this.currentAccountDetail = currentAccountDetail;
        this.responseTransfer = responseTransfer;
        this.responseEntities = responseEntities;
        this.requestTransfer = requestTransfer;
        this.dealerPosition = dealerPosition;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putString(ActivitiesWorkFlow.CARD_NUMBER_TAG, cardNumber);
        arguments.putSerializable(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG, currentAccountDetail);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
        arguments.putSerializable(ActivitiesWorkFlow.ENTITY_LIST_TAG, responseEntities);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
        arguments.putInt(ActivitiesWorkFlow.DEALER_POS_TAG, dealerPosition);
        setArguments(arguments);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the constructor's fields with the argument values, so a new instance and a
        // recreated one follow the same path.
        cardNumber = getArguments().getString(ActivitiesWorkFlow.CARD_NUMBER_TAG);
        currentAccountDetail = (CurrentAccountDetail) getArguments().getSerializable(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG);
        responseTransfer = (ResponseMultichoicePayment) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        responseEntities = (ResponseMultichoiceEntityList) getArguments().getSerializable(ActivitiesWorkFlow.ENTITY_LIST_TAG);
        requestTransfer = (RequestMultichoicePayment) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        dealerPosition = getArguments().getInt(ActivitiesWorkFlow.DEALER_POS_TAG);
        // The manager has to be started before the pending listener can be attached to it on the
        // next line.
        spiceManager.start(getActivity());
        //re-register pending request listeners
        MultichoicePaymentExecutionRequestListener multichoicePaymentExecutionRequestListener = new MultichoicePaymentExecutionRequestListener();
        spiceManager.addListenerIfPending(ResponseMultichoicePayment.class, null, multichoicePaymentExecutionRequestListener);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "ServicePaymentsConfirmationFragment onResume");
        super.onResume();

        //set title
        ActionBarTitle.setActionBarTitle(fa, getResources().getString(R.string.multichoice_payments_title), null);

        // Looked up in the activity rather than in ll, so the token layout belongs to the hosting
        // activity's view tree.
        smsConfirmationLayout = getActivity().findViewById(R.id.sms_confirmation_layout);

        // Runs before the path choice so the summary is filled whichever confirm path is shown.
        formatConfirmationFields();

        formatTopMenu();

        // The token step is shown only while operAuthDone is false and reqCred2 has type "3" or
        // "4"; the other paths check only reqCred.
        if (!operAuthDone && responseTransfer != null && responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null
                && (
                responseTransfer.getReqCred2().getType().equals("3")
                        ||
                        responseTransfer.getReqCred2().getType().equals("4")
        )
        ) {
            // From here on a confirm click goes to operation auth until OperAuthRequestListener
            // clears this flag.
            isOperAuth = true;
            formatReqCred2();

            initButtonConfirmEvent((Button) smsConfirmationLayout.findViewById(R.id.confirmButton));

            // For type "4" the new-SMS container is hidden, so the token has to be entered without
            // the resend buttons.
            if (responseTransfer.getReqCred2().getType().equals("4"))
                ((LinearLayout) ll.findViewById(R.id.new_sms_container)).setVisibility(View.GONE);

        } else if (responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null
                && responseTransfer.getReqCred().getType().equals("1")) {
            LinearLayout pinLayout = fa.findViewById(R.id.pin_confirmation_layout);
            pinLayout.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(fa);
            pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

            initButtonConfirmEvent((Button) pinLayout.findViewById(R.id.buttonConfirm));
        } else {
            Button btn = ll.findViewById(R.id.singleButtonConfirm);

            btn.setVisibility(View.VISIBLE);

            initButtonConfirmEvent(btn);
        }
    }

    /**
     * Binds the shared click logic to whichever button the current path shows. Example: with
     * isOperAuth true and an empty token field, the click only shows the empty-token dialog and
     * sends nothing.
     */
    private void initButtonConfirmEvent(Button btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isOperAuth) {
                    getMultichoicePaymentExecution(responseTransfer);
                } else if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
                    getOperAuth();
                } else {
                    CustomDialogFragment errorDialog = new CustomDialogFragment(getResources().getString(R.string.error),
                            getResources().getString(R.string.rsa_error_empty_token));
                    errorDialog.show(getParentFragmentManager(), "error");
                }
            }
        });
    }

    /**
     * Posts the payment to the exec endpoint with the credential built from reqCred and the PIN
     * typed into pinMenu; MultichoicePaymentExecutionRequestListener handles the result.
     */
    private void getMultichoicePaymentExecution(ResponseMultichoicePayment response) {
        if (response != null) {
            FilledCredential filledCredential = null;
            // With no reqCred type or key the credential stays null, and setFilledCred(null) below
            // clears any earlier value. The PIN is null when the PIN path never built pinMenu.
            if (response.getReqCred() != null && response.getReqCred().getType() != null && response.getReqCred().getKey() != null) {
                String type = response.getReqCred().getType();
                String key = response.getReqCred().getKey();
                String val = pinMenu != null ? pinMenu.getPin() : null;
                filledCredential = new FilledCredential(type, key, val);
            }

            requestTransfer.setFilledCred(filledCredential);
            // The oprId comes from the response passed in, which links this execution to the
            // operation the server created earlier.
            requestTransfer.setOprId(response.getOprId());

            BasePostSpiceRequest<ResponseMultichoicePayment> req = new BasePostSpiceRequest<>(ResponseMultichoicePayment.class, requestTransfer, getParentFragmentManager(), "json/priv/payment/mca/exec");
            // A null retry policy makes RoboSpice send the request once, so a failed payment post
            // is not repeated automatically.
            req.setRetryPolicy(null);
            spiceManager.execute(req, new MultichoicePaymentExecutionRequestListener());
        }
    }

    /**
     * Sends the typed token with reqCred2's type and key, together with the operation's oprId, to
     * the operation-auth endpoint; OperAuthRequestListener decides the next step.
     */
    private void getOperAuth() {
        if (responseTransfer != null) {

            FilledCredential filledCred = null;
            if (responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && smsTokenEt != null) {
                String type = responseTransfer.getReqCred2().getType();
                String key = responseTransfer.getReqCred2().getKey();
                String val = smsTokenEt.getText().toString();
                filledCred = new FilledCredential(type, key, val);
            }

            RequestOperAuth requestOperAuth = new RequestOperAuth(responseTransfer.getOprId(), filledCred);
            BasePostSpiceRequest<ResponseOperAuth> req = new BasePostSpiceRequest<>(ResponseOperAuth.class, requestOperAuth, getParentFragmentManager(), "json/priv/rsa/oper/auth");
            req.setRetryPolicy(null);
            spiceManager.execute(req, new OperAuthRequestListener());
        }
    }

    /**
     * Shows the token layout and finds its views; it has to run before initOTPComponent, which
     * sets listeners on the two resend buttons.
     */
    private void formatReqCred2() {
        smsConfirmationLayout.setVisibility(View.VISIBLE);

        smsTokenEt = getActivity().findViewById(R.id.sms_token_et);

        newSmsTokenBtn = getActivity().findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = getActivity().findViewById(R.id.new_email_token_btn);

        initOTPComponent();

    }

    /**
     * Chooses which resend buttons to show from the stored auth methods. Example: default is SMS
     * and the user's list also has EMAIL, so both end up visible. With no default only the SMS
     * button is made visible, and the email button keeps its layout visibility.
     */
    private void initOTPComponent() {
        List<AuthenticationMethod> userAuthMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defAuthMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();

        //get instances to get the right type of methods
        final AuthenticationMethod SMS = AuthenticationMethod.getSMSInstance();
        final AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();

        newSmsTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewOTP(SMS);
            }
        });

        newEmailTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewOTP(EMAIL);
            }
        });

        if (defAuthMethod != null) {

            // Showing the default channel hides the other one first; the checks that follow can
            // then make it visible again if the user has it.
            if (SMS.getType() == defAuthMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if (EMAIL.getType() == defAuthMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            //check if it can show the others buttons
            if (userAuthMethods != null && hasMethod(SMS.getType(), userAuthMethods))
                newSmsTokenBtn.setVisibility(View.VISIBLE);

            if (userAuthMethods != null && hasMethod(EMAIL.getType(), userAuthMethods))
                newEmailTokenBtn.setVisibility(View.VISIBLE);

        } else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan that stops at the first method with a matching type; an empty list gives false.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> list) {
        boolean isIn = false;

        for (AuthenticationMethod auth : list) {
            if (auth.getType() == type) {
                isIn = true;
                break;
            }
        }

        return isIn;
    }

    /**
     * Asks the server to send a new token on the chosen channel by posting the shared request to
     * the challenge endpoint; NewSmsTokenRequestListener reports the result.
     */
    private void getNewOTP(AuthenticationMethod method) {
        if (requestTransfer != null) {
            // Reuses the payment request for the resend. A missing filled credential is created,
            // and its type is overwritten with the chosen channel's numeric type.
            requestTransfer.setOprId(responseTransfer.getOprId());
            if (requestTransfer.getFilledCred() == null) {
                requestTransfer.setFilledCred(new FilledCredential(String.valueOf(method.getType())));
            } else {
                requestTransfer.getFilledCred().setType(String.valueOf(method.getType()));
            }
            BasePostSpiceRequest<ResponseMultichoicePayment> req = new BasePostSpiceRequest<>(ResponseMultichoicePayment.class, requestTransfer, getParentFragmentManager(), "json/priv/payment/mca/chall");
            req.setRetryPolicy(null);
            spiceManager.execute(req, new NewSmsTokenRequestListener());
        }
    }

    /**
     * Result of a resend request: a failure or an error response goes to the shared error handler,
     * anything else shows the sent-token dialog.
     */
    private final class NewSmsTokenRequestListener implements  RequestProgressListener, RequestListener<ResponseMultichoicePayment> {

        @Override
        public void onRequestFailure(SpiceException arg0) {
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, MultichoicePaymentsConfirmationFragmentTablet.this, arg0);
            onRequestMultichoicePaymentExecutionError(errorStatus);
        }

        @Override
        public void onRequestSuccess(ResponseMultichoicePayment response) {
            // A response with a non-null type carries an error; the same rule is used in the other
            // listeners and in onRequestMultichoiceExecutionComplete.
            if (response != null && response.getType() != null) {
                ErrorStatus errorStatus = ErrorHandler.handlePrivateError(response, MultichoicePaymentsConfirmationFragmentTablet.this);
                onRequestMultichoicePaymentExecutionError(errorStatus);
                return;
            }
            CustomDialogFragment successDialog = new CustomDialogFragment(getResources().getString(R.string.success),
                    getResources().getString(R.string.rsa_new_sms_sent));

            // While the app is in the background the dialog is handed to ErrorHandler's pending
            // list instead of being shown now.
            if (!ApplicationClass.isBackground) {
                successDialog.show(getParentFragmentManager(), "success");
            } else {
                ErrorHandler.addToPendingDialogs(successDialog);
            }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, MultichoicePaymentsConfirmationFragmentTablet.this);
        }
    }

    /**
     * Result of the token check; success moves on to the PIN step or straight to execution, and an
     * error goes to the shared error handler.
     */
    private final class OperAuthRequestListener implements  RequestProgressListener, RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestFailure(SpiceException arg0) {
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, MultichoicePaymentsConfirmationFragmentTablet.this, arg0);
            onRequestMultichoicePaymentExecutionError(errorStatus);
        }

        @Override
        public void onRequestSuccess(ResponseOperAuth response) {

            if (response != null && response.getType() == null) {
                //perform next step
                isOperAuth = false;
                operAuthDone = true;

                if (responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null
                        && responseTransfer.getReqCred().getType().equals("1")) {

                    // The token layout is hidden before the PIN layout is shown, so only one
                    // confirm button is on screen.
                    smsConfirmationLayout.setVisibility(View.GONE);

                    //show layout
                    LinearLayout pinLayout = fa.findViewById(R.id.pin_confirmation_layout);
                    pinLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(fa);
                    pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

                    // Rebinds the click logic to the PIN button; isOperAuth is now false, so that
                    // click executes the payment.
                    initButtonConfirmEvent((Button) pinLayout.findViewById(R.id.buttonConfirm));
                    return;
                } else {
                    // With no PIN required, the payment is executed right after a successful token
                    // check.
                    getMultichoicePaymentExecution(responseTransfer);
                    return;
                }
            }

            // Reached when the response is null or carries an error.
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(response, MultichoicePaymentsConfirmationFragmentTablet.this);
            onRequestMultichoicePaymentExecutionError(errorStatus);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, MultichoicePaymentsConfirmationFragmentTablet.this);
        }

    }

    /**
     * Step indicator of the flow: the second indicator gets the rounded highlight and white text,
     * and the other two are reset to plain grey.
     */
    private void formatTopMenu() {
        TextView indicator3 = ll.findViewById(R.id.firstIndicator);
        indicator3.setBackgroundDrawable(null);
        indicator3.setTextColor(getResources().getColor(R.color.text_grey_dark));

        TextView indicator2 = ll.findViewById(R.id.secondIndicator);
        indicator2.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        indicator2.setTextColor(getResources().getColor(R.color.white));

        TextView indicator1 = ll.findViewById(R.id.thirdIndicator);
        indicator1.setBackgroundDrawable(null);
        indicator1.setTextColor(getResources().getColor(R.color.text_grey_dark));
    }

    /**
     * getDealerValues has to run first, because it sets the descriptions and the amount shown
     * here. The amount goes through new BigDecimal(double), so the formatter gets the exact binary
     * value of the double.
     */
    private void formatConfirmationFields() {
        getDealerValues(requestTransfer.getServiceId(), requestTransfer.getPackageId(), requestTransfer.getPeriodId());

        ((TextView) ll.findViewById(R.id.textViewAccountNumberValue)).setText(FormatterClass.formatNumberToGroupBy3(currentAccountDetail.getAccNum()));
        ((TextView) ll.findViewById(R.id.textViewServiceCode)).setText(serviceDesc);
        ((TextView) ll.findViewById(R.id.textViewPackageCode)).setText(packageDesc);
        ((TextView) ll.findViewById(R.id.textViewPeriodCode)).setText(periodDesc);
        ((TextView) ll.findViewById(R.id.textViewTransferValueValue)).setText(FormatterClass.formatNumberToDisplay(new BigDecimal(amount)));
        ((TextView) ll.findViewById(R.id.textViewCardNumber)).setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getCardNum()));
    }

    /**
     * Walks the selected dealer's services, then the matching service's packages, then the
     * matching package's periods, comparing ids at each level. Example: service 5, package 2 and
     * period 1 match, so that period's description, amount and currency are taken. There is no
     * break, so when ids repeat the last match wins.
     */
    private void getDealerValues(int serviceId, int packageId, int periodId) {
        List<Period> periodList;
        List<mz.co.bci.jsonparser.Objects.Package> packages;
        List<Service> services = new ArrayList<>();

        services = responseEntities.getDealerList().get(dealerPosition).getServiceList();
        for (Service service : services) {
            if (service.getId() == serviceId) {
                serviceDesc = service.getDescription();

                packages = new ArrayList<>();
                packages = service.getPackageList();

                for (mz.co.bci.jsonparser.Objects.Package pck : packages) {
                    if (pck.getId() == packageId) {
                        packageDesc = pck.getDescription();

                        periodList = new ArrayList<>();
                        periodList = pck.getPeriodList();

                        for (Period period : periodList) {
                            if (period.getId() == periodId) {
                                periodDesc = period.getDescription();

                                amount = period.getAmount();
                                amountCurrency = period.getCurrency();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A response with a null type counts as success: it replaces the payment content frame with
     * the done fragment and passes on the response. Otherwise it clears the PIN so it has to be
     * typed again, and routes the error.
     */
    public void onRequestMultichoiceExecutionComplete(ResponseMultichoicePayment transferResponse) {
        if (transferResponse != null && transferResponse.getType() == null) {

            MultichoicePaymentsDoneFragmentTablet doneFragment = new MultichoicePaymentsDoneFragmentTablet(cardNumber, currentAccountDetail, transferResponse, responseEntities, requestTransfer, dealerPosition);

            FragmentTransaction ft = fa.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame_card_payments, doneFragment, "transfersSameBankDoneFragmentTablet");
            // The replace is not added to the back stack, so back from the done screen does not
            // return to this confirmation.
            ft.commit();
        } else {
            if (pinMenu != null)
                pinMenu.clearPin();
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(transferResponse, MultichoicePaymentsConfirmationFragmentTablet.this);
            onRequestMultichoicePaymentExecutionError(errorStatus);
        }
    }

    /**
     * Only two error codes move the screen: UNKNOWN_RESULT opens the done fragment with a null
     * response, since the outcome is not known, and BUSINESS_ERROR pops back to the previous step.
     * Any other code leaves this screen as it is.
     */
    public void onRequestMultichoicePaymentExecutionError(ErrorStatus errorStatus) {
        if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            //go to done fragment
            MultichoicePaymentsDoneFragmentTablet doneFragment = new MultichoicePaymentsDoneFragmentTablet(cardNumber, currentAccountDetail, null, responseEntities, requestTransfer, dealerPosition);

            FragmentTransaction ft = fa.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame_card_payments, doneFragment, "transfersSameBankDoneFragmentTablet");
            ft.commit();

        } else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            fa.getSupportFragmentManager().popBackStack();
        }

    }

    //<editor-fold desc="PrivateRequestListeners">
    private final class MultichoicePaymentExecutionRequestListener implements
            RequestProgressListener, RequestListener<ResponseMultichoicePayment> {

        /**
         * Clears the PIN on a transport failure as well, so a retry always needs a freshly entered
         * PIN.
         */
        @Override
        public void onRequestFailure(SpiceException arg0) {
            if (pinMenu != null)
                pinMenu.clearPin();
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, MultichoicePaymentsConfirmationFragmentTablet.this, arg0);
            onRequestMultichoicePaymentExecutionError(errorStatus);
        }

        @Override
        public void onRequestSuccess(ResponseMultichoicePayment serviceResponse) {
            // Success and server errors both go through onRequestMultichoiceExecutionComplete,
            // which checks the response type.
            onRequestMultichoiceExecutionComplete(serviceResponse);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, MultichoicePaymentsConfirmationFragmentTablet.this);
        }

    }
//</editor-fold>

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ServicePaymentsConfirmationFragment onCreate");
        // fa is set only here; onResume, the PIN path and the fragment transactions all depend on
        // it.
        fa = (Private2Activity) super.getActivity();

        // If a view from an earlier call is still attached to a parent, it is detached before a
        // new one is inflated.
        if (ll != null) {
            ViewGroup parent = (ViewGroup) ll.getParent();

            if (parent != null) {
                parent.removeView(ll);
            }
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ll = (LinearLayout) inflater.inflate(R.layout.multichoice_payments_confirmation_fragment_layout, container, false);

        return ll;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops the manager started in onCreate only if it is running, so that a manager that was
        // never started is not stopped.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }


}
