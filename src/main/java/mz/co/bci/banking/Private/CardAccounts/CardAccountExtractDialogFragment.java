/*
 * Dialog that lists the statement entries of a credit card account in an endless list. When an
 * entry is tapped, it downloads that statement as a PDF and opens it. The two-argument constructor
 * stores the first page and the account details in the arguments bundle. onCreate reads them back,
 * starts the RoboSpice manager and reattaches listeners to pending requests, and onCreateView
 * binds the list through formatBody. When the list reaches its end, loadData may ask for another
 * page, and the list listener feeds that page back into formatBody to be appended. extractList is
 * shared by the page handler and the click listener, which reads the tapped entry's date from it.
 */
package mz.co.bci.banking.Private.CardAccounts;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.CardAccountExtractEndlessAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.CreditCardExtract;
import mz.co.bci.jsonparser.RequestObjects.RequestCreditCardExtractList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditCardExtract;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditCardExtractList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;
import mz.co.bci.widget.EndlessListView;

/**
 * Card account extract fragment
 */
public class CardAccountExtractDialogFragment extends DialogFragment implements
        EndlessListView.EndlessListener {

    private String tag = "CrdAccntExtDlgFrag";
    /**
     * loadData requests a new page only while this is non-null.
     */
    private String pageKey = null;
    private String accountCur;

    // SPICE
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);

    // listView extract
    private CardAccountExtractEndlessAdapter listviewAdapter;
    private EndlessListView listview;

    // empty view
    private View noTransactionsView;

    /**
     * Holds the last page received; formatBody replaces it each time a page arrives.
     */
    private ResponseCreditCardExtractList creditCardExtractList;
    private ResponseCardAccountDetail cardAccountDetail;
    /**
     * The click listener indexes this by list position to find the tapped statement's date.
     */
    private List<CreditCardExtract> extractList;

    /**
     * Used when the system recreates the dialog; onCreate reads the arguments bundle, so an
     * instance built this way needs those arguments set before it is created.
     */
    public CardAccountExtractDialogFragment() {
    }

    public CardAccountExtractDialogFragment(ResponseCreditCardExtractList extract,
                                            ResponseCardAccountDetail creditCardDetail) {
        this.creditCardExtractList = extract;
        this.cardAccountDetail = creditCardDetail;
        this.extractList = extract.getExtrLst();
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG, extract);
        arguments.putSerializable(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG, creditCardDetail);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the data back from arguments rather than relying on the fields, so a fresh
        // instance and a recreated one take the same path.
        creditCardExtractList = (ResponseCreditCardExtractList) getArguments().getSerializable(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG);
        cardAccountDetail = (ResponseCardAccountDetail) getArguments().getSerializable(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG);
        extractList = creditCardExtractList.getExtrLst();
        // Started with the host activity before any request from this dialog is executed.
        spiceManager.start(getActivity());
        // add listener if current activity has been kill by the OS
        spiceManager.addListenerIfPending(ResponseCreditCardExtractList.class, null,
                new CreditCardExtractListRequestListener());
        spiceManager.addListenerIfPending(ResponseCreditCardExtract.class, null,
                new CreditCardExtractRequestListener());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, so this runs
        // first; it removes the dialog's title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View inflatedView = inflater.inflate(
                R.layout.card_account_extract_fragment_layout, container);
        // Looked up in the host activity's layout, not in inflatedView.
        noTransactionsView = getActivity()
                .findViewById(R.id.noTransactionsView);
        listview = (EndlessListView) inflatedView
                .findViewById(R.id.listViewCardAccountExtract);
        listview.setListener(this);

        // The first page given at construction is shown at once, without a request.
        formatBody(creditCardExtractList);

        return inflatedView;
    }

    /**
     * Helper methods
     **/

    private void formatBody(ResponseCreditCardExtractList creditCardExtractList) {
        this.creditCardExtractList = creditCardExtractList;

        // The empty view appears only when the first page is empty; an empty later page, with the
        // adapter already set, takes the else branch and appends nothing.
        if (creditCardExtractList.getExtrLst().isEmpty()
                && listviewAdapter == null) {
            EmptyViewHelper.showEmptyView(listview, noTransactionsView, getResources()
                    .getString(R.string.credit_cards_no_extract));
        } else {
            EmptyViewHelper.hideEmptyView(noTransactionsView, listview);

            // The first non-empty page creates the adapter on a copy of its entries; later pages
            // are copied and appended through addNewData, so for example a page of 20 followed by
            // one of 15 shows 35 rows.
            if (listview.getAdapter() == null) {
                listviewAdapter = new CardAccountExtractEndlessAdapter(
                        getActivity(), new ArrayList<>(creditCardExtractList.getExtrLst()),
                        accountCur);
                listview.setAdapter(listviewAdapter);
            } else {
                listview.addNewData(new ArrayList<>(creditCardExtractList.getExtrLst()));
            }

            // Set again for every page, each time replacing the previous listener with one of the
            // same behaviour.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, long id) {
                    Log.d(tag,
                            "Card Account Extract List item clicked: " + position);

                    // The PDF request takes the account number, the tapped entry's date formatted
                    // for display, and the account name, in that order.
                    String cardAccountNumber = cardAccountDetail.getAccNum();
                    String date = FormatterClass.formatDateToDisplay(extractList
                            .get(position).getDate());
                    String cardAccountName = cardAccountDetail.getAccountName();
                    String[] requestParams = new String[]{cardAccountNumber, date,
                            cardAccountName};
                    getCreditCardExtract(requestParams);
                }
            });
        }
    }

    /**
     * spiceManager methods
     **/
    private void getCreditCardExtractList(String accNum) {
            // Posts the account number to the extract-list endpoint; the answer reaches
            // onRequestCreditCardExtractListComplete through the listener.
            RequestCreditCardExtractList requestCardExtrLst = new RequestCreditCardExtractList(accNum);
            BasePostSpiceRequest spiceRequest = new BasePostSpiceRequest(
                    ResponseCreditCardExtractList.class, requestCardExtrLst,
                    getActivity().getSupportFragmentManager(), "json/priv/cust/ccardel");
            spiceManager.execute(spiceRequest, new CreditCardExtractListRequestListener());

    }

    public void onRequestCreditCardExtractListComplete(
            ResponseCreditCardExtractList result) {
        // As with the other requests, success means a present result whose type is null; anything
        // else goes to ErrorHandler.
        if ((result != null) && (result.getType() == null)) {
            // extractList is replaced by the new page's entries before formatBody appends them to
            // the rows already shown.
            extractList = result.getExtrLst();
            formatBody(result);
        } else {
            ErrorHandler.handlePrivateError(result, getActivity());
        }
    }

    private void getCreditCardExtract(String[] requestParams) {
            // Fetches the statement for the three parameters through GetPdfSpiceRequest; with
            // retry turned off, a failure reaches onRequestFailure once.
            GetPdfSpiceRequest spiceRequest = new GetPdfSpiceRequest(
                    ResponseCreditCardExtract.class, getActivity()
                    .getSupportFragmentManager(), requestParams, "priv/ccext?", getContext());
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new CreditCardExtractRequestListener());

    }

    public void onRequestCreditCardExtractComplete(
            ResponseCreditCardExtract result) {
        if ((result != null) && (result.getType() == null)) {
            // Hands the downloaded file to PdfReader together with the dialog's context.
            PdfReader.openPdf(result.getFile(), getContext());
        } else {
            ErrorHandler.handlePrivateError(result, getActivity());
        }
    }

    /**
     * Request Listeners
     **/
    private final class CreditCardExtractListRequestListener implements
            RequestListener<ResponseCreditCardExtractList>, RequestProgressListener {

        /**
         * Page responses go to onRequestCreditCardExtractListComplete; failures pass the
         * exception, with no response, to ErrorHandler; progress goes to LoadingFragmentHandler.
         */
        @Override
        public void onRequestSuccess(final ResponseCreditCardExtractList result) {
            onRequestCreditCardExtractListComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            ErrorHandler.handlePrivateError(null, CardAccountExtractDialogFragment.this, exception);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CardAccountExtractDialogFragment.this);
        }
    }

    private final class CreditCardExtractRequestListener implements
            RequestListener<ResponseCreditCardExtract>, RequestProgressListener {

        /**
         * Same routing for the PDF request, with successes going to
         * onRequestCreditCardExtractComplete.
         */
        @Override
        public void onRequestSuccess(final ResponseCreditCardExtract result) {
            onRequestCreditCardExtractComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            ErrorHandler.handlePrivateError(null, CardAccountExtractDialogFragment.this, exception);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CardAccountExtractDialogFragment.this);
        }
    }

    /**
     * Endless Listener
     **/

    @Override
    public void loadData() {
        Log.d(tag, "LoadData");
        // Called by EndlessListView when it needs more rows; while pageKey is null nothing is
        // requested and no loading row is shown.
        if (pageKey != null) {
            // The loading row is shown before the request goes out, which uses the same account
            // number as the first page.
            listview.setLoadingView(R.layout.loading_layout);
            getCreditCardExtractList(cardAccountDetail.getAccNum());
            }
        }

    @Override
    public void onDestroy() {
        // Stops the manager only if onCreate started it.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }
}
