/*
 * Shows the confirmation step of a card account payment and sends the payment once the user
 * supplies whatever credential the simulation response demands. The simulation response and the
 * request from the previous step arrive through the constructor and are reloaded from the
 * arguments in onCreate. onResume chooses the confirmation UI: an OTP token field when the second
 * credential is type "3" or "4", a PIN pad when the first is type "1", else a single confirm
 * button. A typed token is posted in an authorisation call before execution, and the execution
 * result either opens the done fragment or goes through onRequestCardAccountPaymentError.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountPayment;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountLastExtractDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountPaymentExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountPaymentSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

public class CardAccountPaymentConfirmationFragmentTablet extends Fragment {

    protected String tag = "CardAccountPaymentConfirmationFragment";
    /**
     * Created with the fragment, started in onCreate and stopped in onDestroy. Every network call
     * in this class goes through it, and its listeners call back into this fragment.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    private Private2Activity fa;
    private PinMenu pinMenu;
    /**
     * Holds the token field, the confirm button used in the token branch and the new-token
     * buttons. It is looked up again on each onCreateView.
     */
    private  LinearLayout smsConfirmationLayout;
    private Button newSmsTokenBtn,newEmailTokenBtn;
    /**
     * True while a confirm click must send the typed token to the authorisation call instead of
     * executing the payment. Set in onResume for type "3" or "4" and cleared after a successful
     * authorisation.
     */
    private boolean isOperAuth = false;
    /**
     * Set after a successful authorisation, so a later onResume skips the token section and falls
     * through to the PIN pad or the single confirm button.
     */
    private boolean operAuthDone = false;

    /**
     * Root of the inflated layout. All view lookups go through it except the PIN layout lookup in
     * OperAuthRequestListener.
     */
    private LinearLayout ll;
    private String cardAccountName;
    private String cardAccountNumber;
    private ResponseCardAccountLastExtractDetail cardAccountLastExtractDetail;
    private String amount;
    private String accountCurrency;
    /**
     * Request built in the previous step. Execution fills its operation id and credential, and
     * getNewOTP reuses the same object for the challenge call, so both calls change one shared
     * instance.
     */
    private RequestCardAccountPayment requestTransfer;
    /**
     * Simulation result that supplies the operation id and the credential descriptions reqCred and
     * reqCred2, whose types select the confirmation UI.
     */
    private ResponseCardAccountPaymentSimulation responseTransfer;
    /**
     * Menu fragment shown beside this screen. Its transfer buttons are disabled while this
     * fragment is on screen and re-enabled in onStop.
     */
    private CardOperationsMenuFragmentTablet cardOperationsMenuFragmentTablet;


    private EditText smsTokenEt;


    /**
     * Used when the system recreates the fragment; the fields are then filled only from the
     * arguments saved by the other constructor, in onCreate.
     */
    public CardAccountPaymentConfirmationFragmentTablet() {
    }

    /**
     * The arguments are kept in fields and in a Bundle.
     */
    public CardAccountPaymentConfirmationFragmentTablet(String cardAccountName, String cardAccountNumber,
                                                        ResponseCardAccountLastExtractDetail cardAccountLastExtractDetail,
                                                        String amount, String accountCurrency, RequestCardAccountPayment requestTransfer,
                                                        ResponseCardAccountPaymentSimulation responseTransfer) {
        super();
        this.cardAccountName = cardAccountName;
        this.cardAccountNumber = cardAccountNumber;
        this.cardAccountLastExtractDetail = cardAccountLastExtractDetail;
        this.amount = amount;
        this.accountCurrency = accountCurrency;
        this.requestTransfer = requestTransfer;
        this.responseTransfer = responseTransfer;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG, cardAccountName);
        arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG, cardAccountNumber);
        arguments.putSerializable(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG, cardAccountLastExtractDetail);
        arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG, amount);
        arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG, accountCurrency);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(tag, "TransfersSameBankFragment onCreate");
        fa = (Private2Activity) getActivity();
        // A view left from an earlier onCreateView is detached from its parent before a fresh
        // layout is inflated to replace it.
        if (ll != null){
            ViewGroup parent = (ViewGroup)ll.getParent();
            if (parent != null) {
                parent.removeView(ll);
            }
        }
        ll = (LinearLayout) inflater.inflate(R.layout.card_account_payments_confirmation_fragment_layout,container,false);
        smsConfirmationLayout = (LinearLayout)ll.findViewById(R.id.sms_confirmation_layout);

         // This assumes the fragment the nav host shows is a CardOperationsMenuFragmentTablet; any
         // other fragment fails the cast. Its transfer buttons stay disabled until onStop
         // re-enables them.
         cardOperationsMenuFragmentTablet = (CardOperationsMenuFragmentTablet)ActivitiesWorkFlow.shownFragment(fa);
        cardOperationsMenuFragmentTablet.disableTransferButtons();

        return ll;
    }


    @Override
    public void onResume() {
        Log.d(tag, "TransfersSameBankFragment onResume");
        super.onResume();
        formatTopMenu();
        // Repeated here because onStop re-enabled the menu buttons if the fragment was stopped and
        // is now resuming.
        cardOperationsMenuFragmentTablet.disableTransferButtons();
        formatBody(cardAccountName, cardAccountNumber, cardAccountLastExtractDetail, amount, accountCurrency);

        // Token branch, taken only before a successful authorisation and only when the second
        // credential type is "3" or "4". Once operAuthDone is set, the same resume falls to the
        // PIN or single-button branch.
        if (!operAuthDone && responseTransfer != null && responseTransfer.getReqCred2() != null
                && responseTransfer.getReqCred2().getType() != null && ( responseTransfer.getReqCred2().getType().equals("3")
                || responseTransfer.getReqCred2().getType().equals("4")) ) {

            isOperAuth = true;
            //DO SMS Section
            formatReqCred2();
            if (smsConfirmationLayout != null){
                Button confirmButton = (Button) smsConfirmationLayout.findViewById(R.id.confirmButton);
                // The token section's confirm button gets the shared handler, which sees
                // isOperAuth true and posts the typed token.
                initButtonConfirmEvent(confirmButton);
            }
            // For type "4" the token field stays but the new-token container is hidden, so no new
            // SMS or email token can be requested from this screen.
            if (responseTransfer.getReqCred2().getType().equals("4")){
                LinearLayout newSmsContainer = ll.findViewById(R.id.new_sms_container);
                newSmsContainer.setVisibility(View.GONE);
            }
        }else{
            // A first credential of type "1" gets a PIN pad built from its val. Anything else gets
            // a single confirm button whose execution carries no PIN value.
            if(responseTransfer != null && responseTransfer.getReqCred() != null
                    && responseTransfer.getReqCred().getType() != null
                    && responseTransfer.getReqCred().getType().equals("1")){

                LinearLayout pinConfirmationLayout = (LinearLayout) ll.findViewById(R.id.pin_confirmation_layout);
                pinConfirmationLayout.setVisibility(View.VISIBLE);
                // A new PinMenu is built on each such resume; getCardAccountPayment reads the PIN
                // from whichever instance was stored last.
                pinMenu = new PinMenu(fa);
                pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
                Button buttonConfirm = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
                initButtonConfirmEvent(buttonConfirm);
            }else{
                Button confirmButton = (Button) ll.findViewById(R.id.singleButtonConfirm);
                confirmButton.setVisibility(View.VISIBLE);
                initButtonConfirmEvent(confirmButton);
            }
        }
    }

    /**
     * Every confirm button shares this handler. The choice is made at click time from isOperAuth
     * and the token field, not when the listener is set.
     */
    private void initButtonConfirmEvent(Button confirmButton) {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no authorisation pending, the click executes the payment directly.
                if (!isOperAuth){
                    getCardAccountPayment(responseTransfer);
                }
                else if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()){
                    getOperAuth();
                }
                else {
                    CustomDialogFragment dialogFragment = new CustomDialogFragment(getResources().getString(R.string.error),getResources().getString(R.string.rsa_error_empty_token));
                    dialogFragment.show(getParentFragmentManager(),"error");
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Home ends the whole activity instead of stepping back to the previous fragment.
        if (menuItem.getItemId() == android.R.id.home) {
            fa.finish();
            return true;
        }

        return  super.onOptionsItemSelected(menuItem);
    }

    /**
     * Marks step two of the three-step indicator. Only the second indicator gets the rounded
     * background and white text; the other two lose their background and use dark grey text.
     */
    private void formatTopMenu() {
        TextView firstIndicator = (TextView) ll.findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));

        TextView secondIndicator = (TextView) ll.findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        secondIndicator.setTextColor(getResources().getColor(R.color.white));

        TextView thirdIndicator = (TextView) ll.findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(null);
        thirdIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
    }

    /**
     * Fills the summary from the last statement and the payment amount, using the same currency
     * label for the balance, the minimum payment and the amount. Balance and minimum payment pass
     * through their string form into BigDecimal. The amount must be a decimal string BigDecimal
     * accepts, such as "1500.00"; any other text throws NumberFormatException.
     */
    private void formatBody(String cardAccountName, String cardAccountNumber, ResponseCardAccountLastExtractDetail cardAccountLastExtractDetail
            , String amount, String accountCurrency) {
        String extractDate = FormatterClass.formatDateToDisplay(cardAccountLastExtractDetail.getExtractDate());
        String nextPaymentDate = FormatterClass.formatDateToDisplay(cardAccountLastExtractDetail.getLimitDate());
        String extractBalanceStr = cardAccountLastExtractDetail.getBalance().toString();
        String minimumPayment = String.valueOf(cardAccountLastExtractDetail.getMinPayment());

        TextView accountNumberTextView = (TextView) ll.findViewById(R.id.textViewCardAccountNumberValue);
        TextView accountNameTextView = (TextView) ll.findViewById(R.id.textViewCardAccountNameValue);
        TextView extractDateTextView = (TextView) ll.findViewById(R.id.textViewCardExtractDateValue);
        TextView nextPaymentDateTextView = (TextView) ll.findViewById(R.id.textViewCardNextPaymentDateValue);
        TextView extractBalanceTextView = (TextView) ll.findViewById(R.id.textViewCardExtractBalanceValue);
        TextView extractBalanceCurrencyTextView = (TextView) ll.findViewById(R.id.textViewCardExtractBalanceCurrency);
        TextView minimumPaymentTextView = (TextView) ll.findViewById(R.id.textViewCardMinPaymentValue);
        TextView minimumPaymentCurrencyTextView = (TextView) ll.findViewById(R.id.textViewCardMinPaymentCurrency);
        TextView amountTextView = (TextView) ll.findViewById(R.id.textViewCardPaymentValue);
        TextView amountCurrencyTextView = (TextView) ll.findViewById(R.id.textViewCardPaymentCurrency);

        accountNumberTextView.setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));
        accountNameTextView.setText(cardAccountName);
        extractDateTextView.setText(extractDate);
        nextPaymentDateTextView.setText(nextPaymentDate);
        extractBalanceTextView.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(extractBalanceStr)));
        extractBalanceCurrencyTextView.setText(accountCurrency);
        minimumPaymentTextView.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(minimumPayment)));
        minimumPaymentCurrencyTextView.setText(accountCurrency);
        amountTextView.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(amount)));
        amountCurrencyTextView.setText(accountCurrency);
    }

    /**
     * Nothing is sent when the simulation response is null. A credential is filled only when the
     * first credential has both type and key; its PIN comes from pinMenu, or is null when no PIN
     * pad was built.
     */
    private void getCardAccountPayment(ResponseCardAccountPaymentSimulation responseObj) {
        FilledCredential filledCredential = null;
        if (responseObj != null){
            if (responseObj.getReqCred() != null && responseObj.getReqCred().getType() != null && responseObj.getReqCred().getKey() != null){
                String type = responseObj.getReqCred().getType();
                String key = responseObj.getReqCred().getKey();
                String val = pinMenu != null ? pinMenu.getPin() : null;
                filledCredential = new FilledCredential(type,key,val);
            }

            // The operation id from the simulation ties this execution to that simulation. The
            // credential set next replaces any filled credential getNewOTP left on the shared
            // request, even when it is null.
            requestTransfer.setOprId(responseObj.getOprId());
            requestTransfer.setFilledCred(filledCredential);
            BasePostSpiceRequest<ResponseCardAccountPaymentExecution> cardAccountPaymentSpiceRequest = new BasePostSpiceRequest<>(ResponseCardAccountPaymentExecution.class, requestTransfer,getParentFragmentManager(),"json/priv/payment/cardacc/exec");
            // With a null retry policy, RoboSpice does not resend the request after a failure, so
            // each tap leads to at most one execution post.
            cardAccountPaymentSpiceRequest.setRetryPolicy(null);
            spiceManager.execute(cardAccountPaymentSpiceRequest, new CardAccountPaymentRequestListener());

        }


    }


    public void onRequestCardAccountPaymentComplete(ResponseCardAccountPaymentExecution responseObj) {
        // A non-null response with a null type counts as success. A null response, or one carrying
        // a type, is turned into an ErrorStatus and routed like a failure.
        if (responseObj != null && responseObj.getType() == null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            CardAccountPaymentDoneFragmentTablet fragment = new CardAccountPaymentDoneFragmentTablet(cardAccountName,cardAccountNumber,responseObj,amount,accountCurrency);
            // The done fragment replaces this one in the card operations frame, under this class's
            // name as its tag.
            transaction.replace(R.id.content_frame_card_operations, fragment, CardAccountPaymentConfirmationFragmentTablet.class.getName());
            transaction.commit();
        } else {
            ErrorStatus es = ErrorHandler.handlePrivateError(responseObj, fa);
            onRequestCardAccountPaymentError(es);
        }
    }

    public void onRequestCardAccountPaymentError(ErrorStatus errorStatus) {

        // Only two codes lead anywhere. An unknown result still opens the done fragment, passing
        // the error response cast to the execution type; a business error pops the back stack. Any
        // other code leaves the screen as it is. The authorisation and new-token listeners use
        // this routing too.
        if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT){
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            CardAccountPaymentDoneFragmentTablet fragment = new CardAccountPaymentDoneFragmentTablet(cardAccountName,cardAccountNumber,(ResponseCardAccountPaymentExecution) errorStatus.getErrorResponse(),amount,accountCurrency);
            transaction.replace(R.id.content_frame_card_operations, fragment, CardAccountPaymentConfirmationFragmentTablet.class.getName());
            transaction.commit();
        }
        else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Listener for the execution post. onCreate re-attaches a new instance to a pending execution
     * request, so results reach the recreated fragment.
     */
    private final class CardAccountPaymentRequestListener implements RequestProgressListener, RequestListener<ResponseCardAccountPaymentExecution> {
        @Override
        public void onRequestFailure(SpiceException arg0) {
            // A failure has no response body, so null is passed and the exception goes to
            // ErrorHandler together with the fragment.
            ErrorStatus es = ErrorHandler.handlePrivateError(null, CardAccountPaymentConfirmationFragmentTablet.this, arg0);
            onRequestCardAccountPaymentError(es);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CardAccountPaymentConfirmationFragmentTablet.this);
        }

        @Override
        public void onRequestSuccess(ResponseCardAccountPaymentExecution responseObj) {
            onRequestCardAccountPaymentComplete(responseObj);
        }
    }

    @Override
    public void onStop() {
        // Counterpart to the disabling in onCreateView and onResume. It relies on the menu
        // fragment found in onCreateView.
        cardOperationsMenuFragmentTablet.enableTransferButtons();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are reloaded from the arguments on every creation, which also covers the path
        // where the constructor already set them.
        cardAccountName = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG);
        cardAccountNumber = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG);
        cardAccountLastExtractDetail = (ResponseCardAccountLastExtractDetail) getArguments().getSerializable(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG);
        amount = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG);
        accountCurrency = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG);
        requestTransfer = (RequestCardAccountPayment) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        responseTransfer = (ResponseCardAccountPaymentSimulation) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        // The manager must be started before addListenerIfPending or any execute call. onCreate
        // runs before onCreateView and onResume, so later calls find it started.
        spiceManager.start(getActivity());
        // Re-attaches to an execution request of this response type that is still pending with a
        // null cache key, so a payment started before recreation reports through the new listener.
        spiceManager.addListenerIfPending(ResponseCardAccountPaymentExecution.class,null , new CardAccountPaymentRequestListener());


    }

    @Override
    public void onDestroy() {

        // shouldStop is called only when the manager was started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Shows the token section and caches its field and buttons. This must run before
     * initOTPComponent, which sets listeners on those buttons, and before a confirm click reads
     * smsTokenEt.
     */
    private void formatReqCred2() {
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
        initOTPComponent();

    }

    /**
     * With a default method, its button shows and the other hides; then each method found in the
     * stored list is shown as well. A user whose default is SMS and whose list holds both methods
     * sees both buttons. With no default, only the SMS button is made visible and the email button
     * keeps its layout visibility.
     */
    private void initOTPComponent() {

        List<AuthenticationMethod> methods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        AuthenticationMethod smsMethod = AuthenticationMethod.getSMSInstance();
        AuthenticationMethod emailMethod = AuthenticationMethod.getEmailInstance();

        // Each tap posts a challenge request for that channel through getNewOTP.
        newSmsTokenBtn.setOnClickListener((view -> {
            getNewOTP(smsMethod);
        }));
        newEmailTokenBtn.setOnClickListener((view -> {
            getNewOTP(emailMethod);
        }));

        if (defaultMethod != null){
            if (smsMethod.getType() == defaultMethod.getType()){
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }
            if (emailMethod.getType() == defaultMethod.getType()){
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }
            if(methods != null && hasMethod(smsMethod.getType(),methods)){
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }
            if(methods != null && hasMethod(emailMethod.getType(),methods)){
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }
        }else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Linear search that stops at the first method whose type matches. An empty list gives false.
     */
    private boolean hasMethod(int methodType,List<AuthenticationMethod>methods){
        boolean has = false;
        for (AuthenticationMethod method:methods){
            if (method.getType() == methodType){
                has = true;
                break;
            }
        }
        return has;
    }
    /**
     * Nothing is sent when the simulation response is null. The credential holds the second
     * credential's type and key with the typed token as its value; if reqCred2 or its type is
     * missing, a null credential is sent with the operation id.
     */
    private void getOperAuth(){
        if (responseTransfer != null) {
            FilledCredential filledCredential = null;
            if (responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null
                    && smsTokenEt != null) {
                String type =  responseTransfer.getReqCred2().getType();
                String key = responseTransfer.getReqCred2().getKey();
                String val = smsTokenEt.getText().toString();
                filledCredential = new FilledCredential(type,key,val);
            }

            RequestOperAuth requestOperAuth = new RequestOperAuth(responseTransfer.getOprId(),filledCredential);
            BasePostSpiceRequest<ResponseOperAuth> operAuthSpiceRequest = new BasePostSpiceRequest<>(ResponseOperAuth.class,
                    requestOperAuth, getParentFragmentManager(), "json/priv/rsa/oper/auth");
            // No retry policy, so a failed authorisation is not resent automatically.
            operAuthSpiceRequest.setRetryPolicy(null);
            spiceManager.execute(operAuthSpiceRequest, new OperAuthRequestListener());

        }
    }
    /**
     * Reuses the payment request for the challenge call and changes only the type of its filled
     * credential, or creates it when missing. This assumes responseTransfer is non-null.
     */
    private void getNewOTP(AuthenticationMethod method){
        if (requestTransfer != null) {
            requestTransfer.setOprId(responseTransfer.getOprId());
            if (requestTransfer.getFilledCred() == null) {
                // The type is the chosen method's type turned into a string. An existing
                // credential only changes its type and keeps its key and value.
                requestTransfer.setFilledCred(new FilledCredential(String.valueOf(method.getType())));
            } else {
                requestTransfer.getFilledCred().setType(String.valueOf(method.getType()));
            }
            BasePostSpiceRequest<ResponseCardAccountPaymentSimulation> smsOTPSpiceRequest = new BasePostSpiceRequest<>(ResponseCardAccountPaymentSimulation.class
                    , requestTransfer, getParentFragmentManager(), "json/priv/payment/cardacc/chall");
            // No retry policy, so each tap requests at most one new token.
            smsOTPSpiceRequest.setRetryPolicy(null);
            spiceManager.execute(smsOTPSpiceRequest, new NewSmsTokenRequestListener());
        }
    }

    /**
     * Listener for the authorisation post, driving the move from the token step to the PIN step or
     * straight to execution.
     */
    private final class OperAuthRequestListener implements RequestProgressListener,
            RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestFailure(SpiceException arg0) {
            ErrorStatus es = ErrorHandler.handlePrivateError(null, CardAccountPaymentConfirmationFragmentTablet.this, arg0);
            onRequestCardAccountPaymentError(es);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CardAccountPaymentConfirmationFragmentTablet.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperAuth responseObj) {
            // On success the flags switch, so later confirm clicks execute the payment. If a PIN
            // is also required, the PIN pad replaces the token section and waits for another tap;
            // otherwise the payment is executed at once without a PIN.
            if (responseObj != null && responseObj.getType() == null) {
                isOperAuth = false;
                operAuthDone = true;
                if (responseTransfer != null && responseTransfer.getReqCred() != null
                        && responseTransfer.getReqCred().getType() != null
                        && responseTransfer.getReqCred().getType().equals("1")){

                    smsConfirmationLayout.setVisibility(View.GONE);
                    // Looked up through the activity instead of ll, which finds this layout's view
                    // only while it is attached to the activity.
                    LinearLayout pinConfirmationLayout = (LinearLayout) fa.findViewById(R.id.pin_confirmation_layout);
                    pinConfirmationLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(fa);
                    pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
                    Button buttonConfirm = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
                    initButtonConfirmEvent(buttonConfirm);
                    return;
                }
                getCardAccountPayment(responseTransfer);
                return;
            }
            // A null response or one with a type is routed like any other failure.
            ErrorStatus es = ErrorHandler.handlePrivateError(responseObj, CardAccountPaymentConfirmationFragmentTablet.this);
            onRequestCardAccountPaymentError(es);
        }
    }
    private final class NewSmsTokenRequestListener implements RequestProgressListener,
            RequestListener<ResponseCardAccountPaymentSimulation> {

        @Override
        public void onRequestFailure(SpiceException arg0) {
            ErrorStatus es = ErrorHandler.handlePrivateError(null, CardAccountPaymentConfirmationFragmentTablet.this, arg0);
            onRequestCardAccountPaymentError(es);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CardAccountPaymentConfirmationFragmentTablet.this);
        }

        @Override
        public void onRequestSuccess(ResponseCardAccountPaymentSimulation response) {
            // Here only a response with a type is treated as an error. A null response still
            // reaches the success dialog.
            if (response != null && response.getType() != null) {
                ErrorStatus es = ErrorHandler.handlePrivateError(response, CardAccountPaymentConfirmationFragmentTablet.this);
                onRequestCardAccountPaymentError(es);
                return;
            }

                CustomDialogFragment dialogFragment = new CustomDialogFragment(getResources().getString(R.string.success),getResources().getString(R.string.rsa_new_sms_sent));
                // While ApplicationClass.isBackground is true, the dialog is queued through
                // ErrorHandler.addToPendingDialogs instead of being shown now.
                if (!ApplicationClass.isBackground)
                    dialogFragment.show(getParentFragmentManager(),"success");
                else
                    ErrorHandler.addToPendingDialogs(dialogFragment);

        }
    }
}
