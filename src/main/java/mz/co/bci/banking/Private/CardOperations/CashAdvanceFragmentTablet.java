/*
 * Lets the user pick a credit card, shows that card account's credit limit and available balance,
 * checks an entered amount, and asks the server to simulate a cash advance before opening a
 * confirmation screen. The card list request is sent from onCreateView. Its response fills the
 * card spinner. Choosing a card fetches the card account detail, which fills the body of the form
 * and stores the limit and balance. The confirm button validates the form and posts the
 * simulation, and a successful reply hands the stored card state, request and response to
 * CashAdvanceConfirmationFragmentTablet. All requests run through one SpiceManager, started in
 * onCreate and stopped in onDestroy.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.Adapters.CreditCardsSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Objects.CreditCardDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestCashAdvance;
import mz.co.bci.jsonparser.RequestObjects.RequestCreditCardsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCashAdvance;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditCardsList;
import mz.co.bci.jsonparser.Responseobjs.ResponsePriceList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.DownloadPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.spiceRequests.PriceListRequestListener;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;

public class CashAdvanceFragmentTablet extends Fragment {

	protected final String TAG =  "CashAdvanceFragment";

	private View fragmentView;
    /**
     * Runs every request in this fragment; it is started in onCreate and only stopped in
     * onDestroy, so requests can finish while the view is recreated.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Kept from onCreateView so the response handlers can inflate a full-screen empty view into
     * the same container later.
     */
    private LayoutInflater inflater;
    private ViewGroup container;

	//Views
    private Spinner spinnerAccountChooser, spinnerCardhooser;

    // Services Variables
    private String cardNum;
    private String cardName;
    private String cardAccountNumber;
    private String accountCur;
    private String transferAmount;
    private String assocCardAccNumber;
    private EditTextFormatterListener etTransferAmountListener;
    private CheckBox checkBox;
    private String creditCardComponent;

    /**
     * Built in getCashAdvanceSimulation and passed unchanged to the confirmation fragment, so the
     * later step works from the same values that were simulated.
     */
    private RequestCashAdvance request;
    /**
     * creditLimit, creditAvailable and creditAvailableSig are set in formatBody from the latest
     * card account detail and forwarded to the confirmation fragment.
     */
    private String creditLimit;
    private String creditAvailable;
    private String creditAvailableSig;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ServicePaymentsFragment onCreate");

        // The manager must be started before any execute or addListenerIfPending call, which is
        // why this happens in onCreate, ahead of onCreateView.
        spiceManager.start(getActivity());
        // Reattaches listeners to requests of these response types that are still pending, so a
        // reply to a request sent before the fragment was recreated still reaches the current
        // instance.
        spiceManager.addListenerIfPending(ResponseCreditCardsList.class, null, new CreditCardsListRequestListener());
        spiceManager.addListenerIfPending(ResponseCardAccountDetail.class, null, new CardAccountDetailRequestListener());
        spiceManager.addListenerIfPending(ResponseCashAdvance.class, null, new CashAdvanceSimulationRequestListener());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "CardOperationsChangePaymentOptionFragment onCreateView");

        this.inflater = inflater;
        this.container = container;


        // A view left from an earlier onCreateView is detached from its old parent before the
        // layout is inflated again.
        if (fragmentView != null) {
            final ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        // Back button is displayed in this menu be default
        ((Private2Activity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fragmentView = (LinearLayout) inflater.inflate(R.layout.cash_advance_fragment_layout, container, false);

        // Starts the request chain; the rest of the form is driven by the card list response.
        getCreditCardsList("");

        formatPriceList();

        return fragmentView;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "CashAdvanceFragment onResume");
        super.onResume();

        // The views are looked up here and not in onCreateView. formatCardChooser and
        // validateFields rely on these fields, so they need onResume to have run before the card
        // list reply arrives or before confirm is pressed.
        spinnerAccountChooser = (Spinner) fragmentView.findViewById(R.id.spinnerAccountChooser);
        spinnerCardhooser = (Spinner) fragmentView.findViewById(R.id.spinnerCardhooser);

        EditText etTransferAmount = (EditText) fragmentView.findViewById(R.id.cashAdvanceTransferValue);
        // The listener reformats the typed amount as the user types; validateFields later reads
        // its formatted text instead of the raw EditText.
        etTransferAmountListener = new EditTextFormatterListener(etTransferAmount, EditTextFormatterListener.TYPE_AMOUNT);
        etTransferAmountListener.startListener();

        checkBox = (CheckBox) fragmentView.findViewById(R.id.checkboxAgreement);

       Button  confirmButton = (Button) fragmentView.findViewById(R.id.buttonConfirm);
       confirmButton.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {

                   getCashAdvanceSimulation();

              }
          });

        // Displays any error messages queued under the transfer step 1 tag.
        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, (Private2Activity)getActivity());

    }

    private void formatPriceList() {

        LinearLayout priceListLayout = (LinearLayout) fragmentView.findViewById(R.id.priceListLayout);

        ((ImageView) priceListLayout.findViewById(R.id.bottomMenuImage)).setImageResource(R.drawable.ic_pdf);
        ((TextView) priceListLayout.findViewById(R.id.bottomMenuText)).setText(getResources().getString(R.string.transfers_consult_price_list));
        // Tapping the price list row downloads the pricing PDF from the URL in ServiceInfoData,
        // and PriceListRequestListener handles the result.
        priceListLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                  DownloadPdfSpiceRequest priceListRequest = new DownloadPdfSpiceRequest<ResponsePriceList>(ResponsePriceList.class, getActivity().getSupportFragmentManager(), ServiceInfoData.getPriceListUrl(),"BCI_pricing.pdf", getContext());
                  // With no retry policy, a failed download goes straight to the listener and is
                  // not attempted again.
                  priceListRequest.setRetryPolicy(null);
                  spiceManager.execute(priceListRequest, new PriceListRequestListener(getActivity()));

            }
        });
    }

    private void getCreditCardsList(String accountNum) {
        RequestCreditCardsList request = new RequestCreditCardsList(accountNum);
        // Posts to the credit card list endpoint; a reply comes back through
        // CreditCardsListRequestListener.
        BasePostSpiceRequest<ResponseCreditCardsList> spiceRequest = new BasePostSpiceRequest<ResponseCreditCardsList>(ResponseCreditCardsList.class, request, getParentFragmentManager(),
                "json/priv/cust/ccardl");

        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new CreditCardsListRequestListener());

    }

    /**
     * Progress goes to the loading handler, a transport failure goes to the error handler with a
     * null response, and a reply is passed to onRequestCreditCardsListComplete.
     */
    private final class CreditCardsListRequestListener implements RequestListener<ResponseCreditCardsList>, RequestProgressListener {

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CashAdvanceFragmentTablet.this);
        }

        @Override
        public void onRequestFailure(SpiceException arg0) {
            ErrorHandler.handlePrivateError(null, CashAdvanceFragmentTablet.this, arg0);
        }

        @Override
        public void onRequestSuccess(final ResponseCreditCardsList response) {
            onRequestCreditCardsListComplete(response);
        }
    }

    public void onRequestCreditCardsListComplete(ResponseCreditCardsList response) {

        // A null type marks a successful reply; a null response or any non-null type is treated as
        // an error.
        if (response != null && response.getType() == null ) {
            // A missing or empty card list replaces the screen with the no-credit-cards message,
            // and no spinner is built.
            if (response.getCardLst() == null || response.getCardLst().size() == 0){

                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container,  fragmentView,  getActivity().getResources().getString(R.string.no_credit_cards_detail));

            } else {
                formatCardChooser(response);
            }

        } else {
            ErrorHandler.handlePrivateError(response, this);
        }

    }

    private void getCardAccountDetail(String accountNumber) {
        RequestCardAccountDetail request = new RequestCardAccountDetail(accountNumber);
        BasePostSpiceRequest<ResponseCardAccountDetail> spiceRequest = new BasePostSpiceRequest<ResponseCardAccountDetail>(ResponseCardAccountDetail.class, request, getParentFragmentManager(),
                "json/priv/cust/caaccd");

        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new CardAccountDetailRequestListener());

    }

    /**
     * Follows the same progress, failure and success routing as the card list listener, ending in
     * onRequestCardAccountDetailComplete.
     */
    private final class CardAccountDetailRequestListener implements RequestListener<ResponseCardAccountDetail>, RequestProgressListener {

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CashAdvanceFragmentTablet.this);
        }

        @Override
        public void onRequestFailure(SpiceException arg0) {
            ErrorHandler.handlePrivateError(null, CashAdvanceFragmentTablet.this, arg0);
        }

        @Override
        public void onRequestSuccess(final ResponseCardAccountDetail response) {
            onRequestCardAccountDetailComplete(response);
        }
    }

    public void onRequestCardAccountDetailComplete(ResponseCardAccountDetail response) {

        if (response != null && response.getType() == null ) {

            // The current account number is kept because formatBody shows it and the confirmation
            // fragment receives it.
            cardAccountNumber = response.getCurrAccNum();
            formatBody(response);

        } else {
            // On error the form is replaced by an empty view, and the error is also reported.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container,  fragmentView,  getActivity().getResources().getString(R.string.no_credit_cards));
            ErrorHandler.handlePrivateError(response, this);

        }
    }

    private void formatBody(ResponseCardAccountDetail response) {
        // The sign of the available balance is stored separately from the formatted amount and
        // prepended when shown. For example, sign "-" and amount "500" display as "-500". The
        // currency is the one stored from the selected card.
        creditLimit = FormatterClass.formatNumberToDisplay(response.getCreditLimit());
        creditAvailable = FormatterClass.formatNumberToDisplay(response.getAvailBalance());
        creditAvailableSig = response.getAvailBalanceSig();

        ((TextView) fragmentView.findViewById(R.id.cashAdvanceValueCurrency)).setText(accountCur);
        ((TextView) fragmentView.findViewById(R.id.cashAdvanceLimitValue)).setText(creditLimit);
        ((TextView) fragmentView.findViewById(R.id.cashAdvanceLimitCurrency)).setText(accountCur);
        ((TextView) fragmentView.findViewById(R.id.cashAdvanceAvailableCreditValue)).setText(creditAvailableSig + creditAvailable);
        ((TextView) fragmentView.findViewById(R.id.cashAdvanceAvailableCreditCurrency)).setText(accountCur);

        ((TextView) fragmentView.findViewById(R.id.tranfer_credit_account)).setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));

    }

    /**
     * Gathers every failed check into one list and shows them all in a single dialog. It returns
     * true only when the list is empty, and it stores the formatted amount in transferAmount for
     * the request.
     */
    private boolean validateFields() {

        transferAmount = etTransferAmountListener.getFormattedText();
        ArrayList<String> errors = new ArrayList<String>();

        // amount
        if (transferAmount == null || transferAmount.equalsIgnoreCase("")
                || Double.parseDouble(transferAmount) <= 0) {

            errors.add(getResources().getString(R.string.error_invalid_amount));
        }

        if (!checkBox.isChecked()) {
            errors.add(getResources().getString(R.string.error_agreement));
        }

        // Rejects a card whose component code is in the forbidden list from ServiceInfoData;
        // creditCardComponent is set when a card is selected.
        if (ServiceInfoData.getForbiddenComponent().contains(this.creditCardComponent)) {
            errors.add(getResources().getString(R.string.card_operations_menu_cash_advance_forbidden_component));
        }

        if (!errors.isEmpty()) {
            DynamicErrorDialogFragment customDialooF = new DynamicErrorDialogFragment(
                    getResources().getString(R.string.error),
                    errors, (AppCompatActivity)getActivity());

            customDialooF.show();
            return false;

        }

        return true;
    }

    /**
     * Fills the card spinner from the reply after removing cards with no associated card account.
     */
    private void formatCardChooser(final ResponseCreditCardsList response) {
        if (response != null && response.getCardLst() != null) {

            // drop cards without an associated card account
            for (int i = response.getCardLst().size() - 1; i >= 0; i--) {
                if (Long.valueOf(response.getCardLst().get(i).getAssocCardAccNum()) == 0)  {
                    response.getCardLst().remove(response.getCardLst().get(i));
                }

            }


                // The adapter and the selection listener use the same filtered list, so a spinner
                // position indexes the card that is shown.
                spinnerCardhooser .setAdapter(new CreditCardsSpinnerAdapter((Private2Activity) getActivity(),
                        R.layout.row_spinner_account_chooser, response.getCardLst()));

                spinnerCardhooser .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {

                        // Stores the selected card's currency, number, name and component code for
                        // formatBody, validation and the confirmation fragment, then loads that
                        // card's account detail. A Spinner reports its initial selection after the
                        // adapter is set, so the first card's detail loads without user action.
                        accountCur = response.getCardLst().get(position).getBaseCur();
                        cardNum = response.getCardLst().get(position).getCardNum();
                        cardName = response.getCardLst().get(position).getCardName1();
                        creditCardComponent = response.getCardLst().get(position).getCompCode();
                        getCardAccountDetail(response.getCardLst().get(position).getAssocCardAccNum());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        }
    }

    private void getCashAdvanceSimulation() {
        // Nothing is sent when validation fails; validateFields has already shown the errors.
        if (validateFields()){

            request = new RequestCashAdvance("", null, cardNum, transferAmount);
            BasePostSpiceRequest<ResponseCashAdvance> spiceRequest = new BasePostSpiceRequest<ResponseCashAdvance>(
                    ResponseCashAdvance.class, request, getParentFragmentManager(),
                    "json/priv/payment/chad/simul");
            spiceRequest.setRetryPolicy(null);
            // The reply is routed through CashAdvanceSimulationRequestListener to
            // onRequestCashAdvanceSimulationComplete.
            spiceManager.execute(spiceRequest, new CashAdvanceSimulationRequestListener());

        }
    }

    private final class CashAdvanceSimulationRequestListener implements
            RequestListener<ResponseCashAdvance>, RequestProgressListener {

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {

            LoadingFragmentHandler.handleProgress(progress, CashAdvanceFragmentTablet.this);
        }

        @Override
        public void onRequestFailure(SpiceException arg0) {
            ErrorHandler.handlePrivateError(null, CashAdvanceFragmentTablet.this, arg0);
        }

        @Override
        public void onRequestSuccess(final ResponseCashAdvance response) {

            onRequestCashAdvanceSimulationComplete(response);
        }
    }

    public void onRequestCashAdvanceSimulationComplete(ResponseCashAdvance response) {

        // On success this fragment is replaced in the card operations frame by the confirmation
        // fragment. The fragment is built from the fields stored during card selection and account
        // detail loading, so those steps must have completed first.
        if (response != null && response.getType() == null ){

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

            CashAdvanceConfirmationFragmentTablet fragment = new CashAdvanceConfirmationFragmentTablet(
                    cardName, cardNum, creditLimit, creditAvailable, creditAvailableSig, accountCur,
                    this.cardAccountNumber, request, response);
            fragmentTransaction.replace(R.id.content_frame_card_operations, fragment,
                    CashAdvanceConfirmationFragmentTablet.class.getName());
            fragmentTransaction.commit();

        } else {
            // A failed simulation leaves the form in place and reports the error.
            ErrorHandler.handlePrivateError(response, this);
        }


    }


    @Override
    public void onDestroy() {
        // Stopping only a manager that was started avoids calling shouldStop on one that never
        // ran.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }


}
