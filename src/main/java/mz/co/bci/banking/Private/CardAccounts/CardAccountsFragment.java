/*
 * Shows the customer's card accounts. On each resume it labels three bottom-menu buttons and posts
 * a list request through a RoboSpice manager, which is started in onCreate and stopped in
 * onDestroy. The list result fills a spinner. Choosing an entry stores its currency and account
 * number in fields, requests that account's detail and rebinds the three buttons to the chosen
 * entry. The detail result is kept in a field and written into the layout's value and currency
 * text views, while the third button posts an extract request whose result opens a new screen with
 * the stored detail, the currency and the extract. All three listener classes send failures to
 * ErrorHandler and progress to LoadingFragmentHandler.
 */
package mz.co.bci.banking.Private.CardAccounts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.Private.CurrentAccounts.AccountStatementsFragment;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CardAccountsListSpinnerAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.CardAccountDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestCreditCardExtractList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditCardExtractList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;

public class CardAccountsFragment  extends Fragment {

    /**
     * Root view inflated in onCreateView. formatBottomMenu, formatBody and the empty-view calls
     * all look up views through it, so they must run only after onCreateView has set it.
     */
    private View fragmentView;
    protected String tag = "CardAccountsFragment";
    private Spinner spinnerAccountChooser;
    /**
     * Created with the fragment but usable only between start in onCreate and shouldStop in
     * onDestroy; every request in this class goes through it.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Currency of the spinner entry selected last, null until the first selection. formatBody
     * writes it beside each amount, and it is passed on to the extract screen.
     */
    private String accountCur = null;
    /**
     * Latest detail response, stored even when it is null or marks an error, and forwarded as-is
     * to the extract screen.
     */
    private ResponseCardAccountDetail cardAccountDetail;
    /**
     * Saved in onCreateView, together with the container below, so the listeners can hand both to
     * EmptyViewHelper when a list or detail result is empty or fails.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    /**
     * Account number of the selected entry. The extract button reads it at click time, so a click
     * uses the latest selection.
     */
    private String cardAccountNumber = null;

    /**
     * Called from onResume, so the button labels are reset and the account list is fetched again
     * each time the fragment resumes.
     */
    private void onActivityCrtd() {
        formatBottomMenu();
        getCardAccountsList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "CardAccountsFragment onCreate");
        // Binds the manager to the host activity; this must happen before addListenerIfPending or
        // execute is called on it.
        spiceManager.start(getActivity());
        // Attaches a fresh listener to any request of this response type still pending, with no
        // cache key, so a request that outlived an earlier instance still reports here; the next
        // two lines do the same for detail and extract.
        spiceManager.addListenerIfPending(ResponseCardAccountsList.class, null, new CardAccountsListRequestListener());
        spiceManager.addListenerIfPending(ResponseCardAccountDetail.class, null, new CardAccountDetailRequestListener());
        spiceManager.addListenerIfPending(ResponseCreditCardExtractList.class, null, new CreditCardExtractListRequestListener());
        // Without this, onPrepareOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(tag, "CardAccountsFragment onCreateView");
        this.inflater = inflater;
        this.container = container;

        // An earlier view is detached from its old parent first, because a view that still has a
        // parent cannot be added to the new container.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }

        // An inflation failure is logged and rethrown, so creating the view still fails instead of
        // going on with no layout.
        try {
            fragmentView = inflater.inflate(R.layout.card_accounts_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(tag, "Could not inflate the card accounts layout", e);
            throw e;
        }

        // Returning null leaves the fragment without a view, and the spinner lookup below is
        // skipped.
        if (fragmentView == null) {
            return null;
        }

        spinnerAccountChooser = fragmentView.findViewById(R.id.spinnerAccountChooser);
        return fragmentView;
    }

    @Override
    public void onResume() {
        Log.d(tag, "CardAccountsFragment onResume");
        super.onResume();
        //sets toolbar title
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) Objects.requireNonNull(getActivity()), getResources().getString(R.string.credit_cards_title), null);
        // Stores the title in a static field of ActivitiesWorkFlow, so every reader of that field
        // sees the last title set by any fragment.
        ActivitiesWorkFlow.fragmentTitle = getString(R.string.credit_cards_title);

        onActivityCrtd();
    }

    /**
     * Each button is a LinearLayout holding a child with the shared id bottomMenuText. The search
     * is scoped to each container so every label lands in its own button. Click handlers are
     * attached later, only when an account is selected.
     */
    private void formatBottomMenu() {
        //sets the text in the bottom menu buttons
        LinearLayout buttonLayout;
        TextView buttonText;

        buttonLayout =  (LinearLayout) fragmentView.findViewById(R.id.linearLayoutAccountDetails);
        buttonText = buttonLayout.findViewById(R.id.bottomMenuText);
        buttonText.setText(getResources().getString(R.string.current_accounts_details));

        buttonLayout =  (LinearLayout) fragmentView.findViewById(R.id.linearLayoutAccountStatements);
        buttonText = buttonLayout.findViewById(R.id.bottomMenuText);
        buttonText.setText(getResources().getString(R.string.current_accounts_statements));

        buttonLayout =  (LinearLayout) fragmentView.findViewById(R.id.linearLayoutAccountCardExtract);
        buttonText = buttonLayout.findViewById(R.id.bottomMenuText);
        buttonText.setText(getResources().getString(R.string.credit_cards_get_statements));
    }

    private void getCardAccountsList() {
        Class<ResponseCardAccountsList> responseSubClass = ResponseCardAccountsList.class;
        RequestCardAccountsList requestPayLoad = new RequestCardAccountsList();
        String subUrl = "json/priv/cust/caaccl";
        // Posts an empty list payload to the relative path, handing the request the parent
        // fragment manager.
        BasePostSpiceRequest request = new BasePostSpiceRequest(responseSubClass, requestPayLoad, getParentFragmentManager(), subUrl);
        // With no retry policy, a failed call goes straight to onRequestFailure instead of being
        // retried.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new CardAccountsListRequestListener());
    }

    @Override
    public void onDestroy() {
        // The isStarted check keeps shouldStop from being called on a manager that was never
        // started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // findItem returns null when the menu has no such id, so the menu inflated by the host
        // must contain this item.
        menu.findItem(R.id.menu_action_new_message).setVisible(false);
    }

    /**
     * Handles the account list result. Its helper methods also build the detail and extract
     * requests and wire the bottom buttons, so all selection logic lives here.
     */
    private final class CardAccountsListRequestListener implements RequestListener<ResponseCardAccountsList>, RequestProgressListener {

        @Override
        public void onRequestSuccess(ResponseCardAccountsList response) {
            onRequestCardAccountsListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // Transport failures carry no response, so null is passed together with the fragment
            // and the exception.
            ErrorHandler.handlePrivateError(null, CardAccountsFragment.this, e);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CardAccountsFragment.this);
        }

        private void onRequestCardAccountsListComplete(ResponseCardAccountsList response) {
            // A null response or one with a non-null type is treated as an error: the full-screen
            // no-cards view replaces the content, and the response then goes to the error handler.
            if (response == null || response.getType() != null) {
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
                        container,
                        fragmentView,
                        fragmentView.getResources().getString(R.string.no_credit_cards));
                ErrorHandler.handlePrivateError(response, getActivity());
                return;
            }

            // A well-formed response with a missing or empty list shows the same empty view but
            // skips error handling.
            if (response.getCardAccLst() == null || response.getCardAccLst().isEmpty()) {
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
                        container,
                        fragmentView,
                        fragmentView.getResources().getString(R.string.no_credit_cards));
            } else {
                formatAccountChooser(response);
            }
        }

        /**
         * The adapter is backed by the response list, so a spinner position is also an index into
         * getCardAccLst(); the selection listener captures the response to resolve those
         * positions.
         */
        private void formatAccountChooser(final ResponseCardAccountsList response) {
            spinnerAccountChooser.setAdapter(new CardAccountsListSpinnerAdapter(getActivity(), R.layout.row_spinner_account_chooser, response.getCardAccLst()));

            // Android normally reports the spinner's initial selection as well, so the first
            // account's detail is usually requested without the user touching the spinner.
            spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Both fields are set before the detail request is sent, so formatBody and the
                    // extract button read this entry's currency and number.
                    accountCur = response.getCardAccLst().get(position).getAccountCur();
                    cardAccountNumber = response.getCardAccLst().get(position).getAccNum();
                    getCardAccountDetail(response.getCardAccLst().get(position).getAccNum());
                    // List entries are CardAccountDetail objects, and each selection rebinds the
                    // details and statements buttons to the current entry; the extract button
                    // instead reads the field.
                    formatDetailsButton(response.getCardAccLst().get(position));
                    formatStatementsButton(response.getCardAccLst().get(position));
                    formatCreditCardExtract();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        private void formatDetailsButton(final CardAccountDetail cardAccountDetail) {
            // Found through the activity rather than fragmentView, so the lookup searches the
            // whole window and needs the fragment's layout to be attached there.
            LinearLayout detailsButtonLayout = (LinearLayout) Objects.requireNonNull(getActivity()).findViewById(R.id.linearLayoutAccountDetails);
            detailsButtonLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.d(tag, "formatDetailsButton clicked");
                    Intent intent = new Intent(getActivity(), CardAccountDetailFragment.class);
                    intent.putExtra(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG, cardAccountDetail);
                    Objects.requireNonNull(getActivity()).startActivity(intent);
                }
            });
        }

        private void formatStatementsButton(final CardAccountDetail cardAccountDetail) {
            LinearLayout statementsButtonLayout = (LinearLayout) Objects.requireNonNull(getActivity()).findViewById(R.id.linearLayoutAccountStatements);
            statementsButtonLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.d(tag, "formatStatementsButton clicked");
                    Intent intent = new Intent(getActivity(), AccountStatementsFragment.class);
                    intent.putExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG, cardAccountDetail);
                    // The origin is sent as the class's toString text, for example "class
                    // mz.co.bci.banking.Private.CardAccounts.CardAccountsFragment", so a receiver
                    // must compare against that exact form.
                    intent.putExtra(ActivitiesWorkFlow.FRAGMENT_IDENTIFIER_TAG, CardAccountsFragment.class.toString());
                    Objects.requireNonNull(getActivity()).startActivity(intent);
                }
            });
        }

        private void formatCreditCardExtract() {
            LinearLayout statementsButtonLayout = (LinearLayout) Objects.requireNonNull(getActivity()).findViewById(R.id.linearLayoutAccountCardExtract);
            statementsButtonLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.d(tag, "formatCreditCardExtract clicked");
                    // Reads the field at click time, not the number present when the listener was
                    // set.
                    getCreditCardExtractList(cardAccountNumber);
                }
            });
        }

        /**
         * The parameter shadows the outer field of the same name; the value comes from the
         * selected entry.
         */
        private void getCardAccountDetail(String cardAccountNumber) {
            Class<ResponseCardAccountDetail> responseSubClass = ResponseCardAccountDetail.class;
            RequestCardAccountDetail requestPayLoad = new RequestCardAccountDetail(cardAccountNumber);
            String subUrl = "json/priv/cust/caaccd";
            BasePostSpiceRequest request = new BasePostSpiceRequest(responseSubClass, requestPayLoad, getParentFragmentManager(), subUrl);
            request.setRetryPolicy(null);
            spiceManager.execute(request, new CardAccountDetailRequestListener());
        }

        private void getCreditCardExtractList(String cardAccountNumber) {
            Class<ResponseCreditCardExtractList> responseSubClass = ResponseCreditCardExtractList.class;
            // The payload carries the selected account number, today's date and a fixed earliest date.
            String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
            RequestCreditCardExtractList requestPayLoad = new RequestCreditCardExtractList(cardAccountNumber, today, "01-01-2015");
            String subUrl = "json/priv/cust/ccardel";
            BasePostSpiceRequest request = new BasePostSpiceRequest(responseSubClass, requestPayLoad, getParentFragmentManager(), subUrl);
            request.setRetryPolicy(null);
            spiceManager.execute(request, new CreditCardExtractListRequestListener());
        }
    }

    /**
     * Handles the detail result for the selected account and fills the detail area of the layout.
     */
    private final class CardAccountDetailRequestListener implements RequestListener<ResponseCardAccountDetail>, RequestProgressListener {

        @Override
        public void onRequestSuccess(ResponseCardAccountDetail response) {
            onRequestCardAccountDetailComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            ErrorHandler.handlePrivateError(null, CardAccountsFragment.this, e);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CardAccountsFragment.this);
        }

        private void onRequestCardAccountDetailComplete(ResponseCardAccountDetail response) {
            // Assigned before the error check, so a failed or null response replaces any earlier
            // detail and is what the extract screen later receives.
            cardAccountDetail = response;
            if (response == null || response.getType() != null) {
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
                        container,
                        fragmentView,
                        Objects.requireNonNull(getActivity()).getResources().getString(R.string.no_credit_cards));
                ErrorHandler.handlePrivateError(response, getActivity());
                return;
            }

            formatBody(response);
        }

        /**
         * Formats each response value through FormatterClass, then writes it into the matching
         * text view. The currency views take accountCur from the selection, not from this
         * response.
         */
        private void formatBody(ResponseCardAccountDetail response) {
            String currAccNum = FormatterClass.formatNumberToGroupBy3(response.getCurrAccNum());
            String creditLimit = FormatterClass.formatNumberToDisplay(response.getCreditLimit());
            String tempCreditLimit = FormatterClass.formatNumberToDisplay(response.getTempCreditLimit());
            // Sign strings are shown only when equal to "-": with sign "-" and formatted amount A
            // the view shows "- A", and any other sign is dropped, leaving just A.
            String usedBalSig = response.getUsedBalanceSig();
            String usedBal = FormatterClass.formatNumberToDisplay(response.getUsedBalance());
            String pendAuthSig = response.getPendOperSig();
            String pendAuth = FormatterClass.formatNumberToDisplay(response.getPendOper());
            String minPayment = FormatterClass.formatNumberToDisplay(response.getMinPayment());
            String limitPaymentDate = FormatterClass.formatDateToDisplay(response.getNextPaymentDate());
            String availCreditSig = response.getAvailBalanceSig();
            String availCredit = FormatterClass.formatNumberToDisplay(response.getAvailBalance());
            // The raw option value gets " %" appended, so 10 shows as "10 %".
            String paymentOption = response.getPaymentOption() + " %";
            String lastStatement = FormatterClass.formatDateToDisplay(response.getLastExtractDate());
            String lastPaymentDate = FormatterClass.formatDateToDisplay(response.getLastPaymentDate());
            String lastPaymentValue = FormatterClass.formatNumberToDisplay(response.getLastPaymentValue());

            TextView textView = fragmentView.findViewById(R.id.creditCardOrderAccountValue);
            textView.setText(currAccNum);

            textView = fragmentView.findViewById(R.id.creditCardCreditLimitValue);
            textView.setText(creditLimit);
            textView = fragmentView.findViewById(R.id.creditCardCreditLimitCurrency);
            textView.setText(accountCur);

            textView = fragmentView.findViewById(R.id.creditCardTemporaryCreditLimitValue);
            textView.setText(tempCreditLimit);
            textView = fragmentView.findViewById(R.id.creditCardTemporaryCreditLimitCurrency);
            textView.setText(accountCur);

            textView = fragmentView.findViewById(R.id.creditCardUsedCreditValue);
            if (usedBalSig.equals("-")) {
                textView.setText(usedBalSig + " " + usedBal);
            } else {
                textView.setText(usedBal);
            }
            // The currency is written only when the amount view is non-empty, so an empty amount
            // leaves its currency view as it was; textView is reused to point at the currency
            // view.
            if (textView.getText().length() > 0) {
                textView = fragmentView.findViewById(R.id.creditCardUsedCreditCurrency);
                textView.setText(accountCur);
            }

            textView = fragmentView.findViewById(R.id.creditCardPendingAuthorizationsValue);
            if (pendAuthSig.equals("-")) {
                textView.setText(pendAuthSig + " " + pendAuth);
            } else {
                textView.setText(pendAuth);
            }
            if (textView.getText().length() > 0) {
                textView = fragmentView.findViewById(R.id.creditCardPendingAuthorizationsCurrency);
                textView.setText(accountCur);
            }

            textView = fragmentView.findViewById(R.id.creditCardMinimumPaymentValue);
            textView.setText(minPayment);
            if (textView.getText().length() > 0) {
                textView = fragmentView.findViewById(R.id.creditCardMinimumPaymentCurrency);
                textView.setText(accountCur);
            }

            // Dates and the payment option get no currency view.
            textView = fragmentView.findViewById(R.id.creditCardPaymentLimitDateValue);
            textView.setText(limitPaymentDate);

            textView = fragmentView.findViewById(R.id.creditCardAvailableCreditValue);
            if (availCreditSig.equals("-")) {
                textView.setText(availCreditSig + " " + availCredit);
            } else {
                textView.setText(availCredit);
            }
            if (textView.getText().length() > 0) {
                textView = fragmentView.findViewById(R.id.creditCardAvailableCreditCurrency);
                textView.setText(accountCur);
            }

            textView = fragmentView.findViewById(R.id.creditCardPaymentOptionValue);
            textView.setText(paymentOption);

            textView = fragmentView.findViewById(R.id.creditCardLastStatementValue);
            textView.setText(lastStatement);

            textView = fragmentView.findViewById(R.id.creditCardLastPaymentDateValue);
            textView.setText(lastPaymentDate);

            textView = fragmentView.findViewById(R.id.creditCardLastPaymentValueValue);
            textView.setText(lastPaymentValue);
            if (textView.getText().length() > 0) {
                textView = fragmentView.findViewById(R.id.creditCardLastPaymentValueCurrency);
                textView.setText(accountCur);
            }

        }
    }

    /**
     * Handles the extract result and, when it succeeds, opens the extract screen with everything
     * gathered so far.
     */
    private final class CreditCardExtractListRequestListener implements RequestListener<ResponseCreditCardExtractList>, RequestProgressListener {

        @Override
        public void onRequestSuccess(ResponseCreditCardExtractList response) {
            onRequestCreditCardExtractListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            ErrorHandler.handlePrivateError(null, CardAccountsFragment.this, e);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CardAccountsFragment.this);
        }

        private void onRequestCreditCardExtractListComplete(ResponseCreditCardExtractList response) {
            // Unlike the other two listeners, an error here shows no empty view; the error handler
            // runs and the current screen stays as it is.
            if (response == null || response.getType() != null) {
                ErrorHandler.handlePrivateError(response, getActivity());
                return;
            }

            Intent accountExtractIntent = new Intent(getActivity(), CardAccountExtractFragment.class);
            // Sends the stored detail response and the selected currency. Both come from the most
            // recent selection and detail result, not from this request.
            accountExtractIntent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG, cardAccountDetail);
            accountExtractIntent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG, accountCur);
            accountExtractIntent.putExtra(ActivitiesWorkFlow.FRAGMENT_IDENTIFIER_TAG, CardAccountsFragment.class.toString());
            // The extract response itself travels under the statements key, next to the origin
            // identifier set just above.
            accountExtractIntent.putExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG, response);
            startActivity(accountExtractIntent);
        }
    }

}
