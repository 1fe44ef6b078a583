/*
 * Drives a screen that first asks the server whether the user is subscribed to commodity exchange,
 * then shows either a subscription form or a searchable list of exchange requests. Each resume
 * posts a consult request, and its listener picks the container. Subscribed users get the list: an
 * accounts-list request runs first, and its account numbers feed the exchange-list request.
 * Unsubscribed users get a terms checkbox that starts a subscription simulation. The subscribe and
 * cancel simulations share one request field, which their listeners pass on with the server reply
 * to a confirmation screen, while the last list reply is kept so the search box can filter it
 * locally.
 */
package mz.co.bci.banking.Private.CommodityExchange;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.ManageCommoditiesEndlessAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestCommodityExchanges;
import mz.co.bci.jsonparser.RequestObjects.RequestConsultCommodityExchange;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestSubscribeCommodityExchange;
import mz.co.bci.jsonparser.Responseobjs.ResponseCommodityExchanges;
import mz.co.bci.jsonparser.Responseobjs.ResponseConsultCommodityExchange;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseSubscribeCommodityExchange;
import mz.co.bci.jsonparser.Responseobjs.updateData.CommodityExchange;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.main.DialogPopup;
import mz.co.bci.widget.EndlessListView;

import org.apache.commons.lang3.StringUtils;

/**
 * Registered as the EndlessListView listener in listContainerComponents, so the list calls
 * loadData on this fragment.
 */
public class CommodityExchangeFragment extends Fragment implements EndlessListView.EndlessListener {

    /**
     * Adapter bound to listView. initExchangeList sets it to null before each load so the next
     * reply builds a fresh one, and every search or cleared search replaces it.
     */
    private ManageCommoditiesEndlessAdapter listViewAdapter;
    private Activity activity;
    private Context context;
    private EndlessListView listView;
    private LinearLayout subscribeContainer;
    private LinearLayout cancelSubscriptionContainer;
    private LinearLayout listContainer;
    private LinearLayout noTransactionsView;
    private View fragmentView;
    private Button unsubscribe;
    private CheckBox checkboxAgreement;
    /**
     * Last exchange-list reply. searchContent filters it and a cleared search rebuilds the full
     * list from it. It stays null until the first list reply arrives.
     */
    private ResponseCommodityExchanges response;
    private EditText editTextSearchValue;
    /**
     * Written by whichever simulation ran last, subscribe or cancel, and read by that simulation's
     * success listener to pass along. A later simulation overwrites it.
     */
    private RequestSubscribeCommodityExchange requestSubscribeCommodityExchange;
    /**
     * One manager runs every request of this fragment; it is built with the field so it exists
     * before onCreate starts it.
     */
    private SpiceManager spiceManager =
            new SpiceManager(InMemorySpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started here so it is already running when onResume executes the first request;
        // onDestroy stops it.
        spiceManager.start(getContext());
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view kept from an earlier call is detached from its old parent before fragmentView is
        // replaced by a new inflation.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        try {
            fragmentView = inflater.inflate(R.layout.commodity_exchange_menu_fragment, container, false);
        } catch (InflateException e) {
            Log.e("CommodityExchangeFragment", "Could not inflate the commodity exchange layout", e);
            // Logs the failure, then rethrows the same exception, so view creation still fails
            // rather than returning a half-built screen.
            throw e;
        }

        if (fragmentView == null) {
            return null;
        }
        return fragmentView;
    }

    /*
        This method is invoked once the activity/fragment resumes
     */
    @Override
    public void onResume() {

        super.onResume();

        // Re-read on every resume; the listener classes below use these fields rather than calling
        // getActivity or getContext.
        activity = getActivity();
        context = getContext();
        ActionBarTitle.setToolBarTitle(
                (AppCompatActivity) activity,
                getString(R.string.commodity_exchange_subscribe),
                null);

        // These views must be found before the consult request goes out, because its listener
        // touches noTransactionsView and cancelSubscriptionContainer.
        noTransactionsView = (LinearLayout) fragmentView.findViewById(R.id.noTransactionsView);
        cancelSubscriptionContainer = (LinearLayout) fragmentView.findViewById(R.id.cancel_subscription);
        unsubscribe = fragmentView.findViewById(R.id.unsubscribe);
        // Runs on each resume; setOnClickListener replaces the handler set on the previous resume.
        initUnsubscribe();

        // Sends an empty request that only asks whether the user is subscribed;
        // RequestConsultCommodityExchangeListener chooses the visible container from the reply.
        BasePostSpiceRequest<ResponseConsultCommodityExchange> consultCommodityExchanges
                = new BasePostSpiceRequest<>(
                ResponseConsultCommodityExchange.class,
                new RequestConsultCommodityExchange(),
                getParentFragmentManager(),
                "json/priv/commodity/exchange/consult/subscription"
        );

        // No retry policy, so a failed call goes straight to the listener's onRequestFailure
        // instead of being retried.
        consultCommodityExchanges.setRetryPolicy(null);
        spiceManager.execute(
                consultCommodityExchanges,
                new RequestConsultCommodityExchangeListener()
        );
    }

    @Override
    public void onDestroy() {
        // Stops the manager only if onCreate got as far as starting it.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    private void initUnsubscribe() {
        // Only the Yes button starts the cancel simulation; No closes the dialog and sends
        // nothing.
        unsubscribe.setOnClickListener(t ->
                new MaterialAlertDialogBuilder((AppCompatActivity) getActivity())
                        .setTitle(getString(R.string.commodities_cancel_subs))
                        .setMessage(R.string.commodities_cancel_subs_message)
                        .setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                invokeUnSubscriptionSimulate();
                            }
                        })
                        .setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show());
    }

    /**
     * Commodity exchange cancellation simulate
     */
    final void invokeUnSubscriptionSimulate() {

        // The default authentication method's type becomes the filled credential. With no default
        // method the credential is null and the request is sent without one.
        AuthenticationMethod authMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        FilledCredential response = authMethod != null ? new FilledCredential(String.valueOf(authMethod.getType())) : null;

        // Kept in the field so CommodityExchangeUnsubscribeRequestListener can forward the exact
        // request that was simulated.
        requestSubscribeCommodityExchange = new RequestSubscribeCommodityExchange();
        // No operation id is set at the simulation step.
        requestSubscribeCommodityExchange.setOprId(null);
        requestSubscribeCommodityExchange.setFilledCred(response);

        // Cancelling reuses the subscription request and response types; only the endpoint differs
        // from invokeSubscriptionSimulate.
        BasePostSpiceRequest<ResponseSubscribeCommodityExchange> requestSubscribeCommodityExchangeObj =
                new BasePostSpiceRequest<>(
                        ResponseSubscribeCommodityExchange.class,
                        requestSubscribeCommodityExchange,
                        getParentFragmentManager(),
                        "json/priv/commodity/exchange/cancel/simulate"
                );

        requestSubscribeCommodityExchangeObj.setRetryPolicy(null);
        spiceManager.execute(
                requestSubscribeCommodityExchangeObj,
                new CommodityExchangeUnsubscribeRequestListener()
        );
    }

    /**
     * First step of loading the list: its listener passes the returned accounts to
     * initExchangeList, which sends the exchange-list request.
     */
    private void getAccountsList() {

        BasePostSpiceRequest<ResponseCurrentAccountsList> requestCurrentAccounts =
                new BasePostSpiceRequest<>(
                        ResponseCurrentAccountsList.class,
                        new RequestCurrentAccountsList(),
                        getFragmentManager(),
                        "json/priv/cust/caccl"
                );
        requestCurrentAccounts.setRetryPolicy(null);
        spiceManager.execute(requestCurrentAccounts, new CurrentAccountsListSpiceRequestListener());
    }

    @Override
    public void loadData() {

        // Only swaps in the loading row layout; no further page request is issued from here.
        listView.setLoadingView(R.layout.loading_layout);
    }

    /**
     * Handles the exchange-list reply. Progress and failure do nothing, so a failed load leaves
     * the containers as they were.
     */
    public class CommodityExchangesListRequestListener
            implements RequestProgressListener, RequestListener<ResponseCommodityExchanges> {

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

        }

        @Override
        public void onRequestSuccess(ResponseCommodityExchanges data) {

            // Stored before the checks below, so a null or typed reply also becomes what the
            // search box filters.
            response = data;

            // A null reply, or one whose type is set, is shown as empty: the list and subscribe
            // containers are hidden, the cancel-subscription container and the empty message are
            // shown, and no rows are bound.
            if (response == null || response.getType() != null) {
                subscribeContainer.setVisibility(View.GONE);
                listContainer.setVisibility(View.GONE);
                cancelSubscriptionContainer.setVisibility(View.VISIBLE);
                EmptyViewHelper.showEmptyView(listView, noTransactionsView, getResources().getString(R.string.commodities_empty));
                return;
            }

            // An empty reply shows the empty state only when no rows are on screen. Because
            // initExchangeList nulls the adapter before each load, an empty reply to a fresh load
            // always lands here.
            if (response.getAuthorizationRequestList().isEmpty()
                    && (listViewAdapter == null || listViewAdapter.getCount() == 0)) {

                subscribeContainer.setVisibility(View.GONE);
                listContainer.setVisibility(View.GONE);
                cancelSubscriptionContainer.setVisibility(View.VISIBLE);
                EmptyViewHelper.showEmptyView(listView, noTransactionsView, getResources().getString(R.string.commodities_empty));
            } else {

                EmptyViewHelper.hideEmptyView(noTransactionsView, listView);
                noTransactionsView.setVisibility(View.GONE);
                cancelSubscriptionContainer.setVisibility(View.GONE);

                // The first page of each load creates the adapter and click handler. Every later
                // page is appended through addNewData instead of replacing the adapter.
                if (listView.getAdapter() == null || listViewAdapter == null) {
                    // The list is copied, so the adapter holds a separate list from the one in
                    // response that searchContent reads.
                    listViewAdapter = new ManageCommoditiesEndlessAdapter(context,
                            new ArrayList<>(response.getAuthorizationRequestList()));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The row's own item, from the adapter shown now (filtered or not).
                            initDetailsFragment((CommodityExchange) parent.getItemAtPosition(position));
                        }
                    });
                    listView.setAdapter(listViewAdapter);
                } else {
                    listView.addNewData(new ArrayList<>(response.getAuthorizationRequestList()));
                }
            }
        }
    }

    public class RequestConsultCommodityExchangeListener
            implements RequestProgressListener, RequestListener<ResponseConsultCommodityExchange> {


        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure only the empty view is shown; no container is made visible.
            noTransactionsView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRequestSuccess(ResponseConsultCommodityExchange data) {
            // These containers are first looked up here, so they stay null until a consult
            // succeeds. The list listener depends on them being set.
            subscribeContainer = (LinearLayout) fragmentView.findViewById(R.id.subscribe_container);
            listContainer = (LinearLayout) fragmentView.findViewById(R.id.list_container);
            noTransactionsView.setVisibility(View.GONE);
            // A null reply is treated exactly like a not-subscribed reply.
            if (data != null) {
                // Check if manage Commodities is subscribed or not
                if (data.getIsSubscribed()) {
                    ActionBarTitle.setToolBarTitleAndHamburgerIcon(
                            (AppCompatActivity) activity,
                            getString(R.string.commodity_exchange_title),
                            null);

                    listContainer.setVisibility(View.VISIBLE);
                    subscribeContainer.setVisibility(View.GONE);
                    cancelSubscriptionContainer.setVisibility(View.GONE);
                    // listView must be assigned and wired before getAccountsList, because the list
                    // reply that follows writes to listView.
                    listContainerComponents();
                    getAccountsList();
                } else {

                    subscribeContainer.setVisibility(View.VISIBLE);
                    cancelSubscriptionContainer.setVisibility(View.GONE);
                    listContainer.setVisibility(View.GONE);
                    initSubscribeContainerComponents();
                }
            } else {
                // Same layout as the not-subscribed case: the subscription form is shown and
                // wired.
                subscribeContainer.setVisibility(View.VISIBLE);
                cancelSubscriptionContainer.setVisibility(View.GONE);
                listContainer.setVisibility(View.GONE);
                initSubscribeContainerComponents();
            }
        }
    }

    private final class CurrentAccountsListSpiceRequestListener
            implements RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed account load shows a full-screen empty view titled for this feature, then
            // passes the exception to the shared error handler.
            EmptyViewHelper.inflateActivityFullScreenEmptyView(
                    (AppCompatActivity) activity,
                    getString(R.string.commodity_exchange_title),
                    getString(R.string.commodity_exchange_title),
                    null);
            ErrorHandler.handlePrivateError(null, context, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress updates drive the shared loading indicator for the activity.
            LoadingFragmentHandler.handleProgress(progress, activity);
        }

        @Override
        public void onRequestSuccess(ResponseCurrentAccountsList data) {
            // With a null reply or no accounts, no exchange-list request is sent and the list
            // stays as it was.
            if (data != null && !data.getCurrentAccount().isEmpty()) {
                initExchangeList(data.getCurrentAccount());
            }
        }
    }

    private void initExchangeList(List<CurrentAccountDetail> accountsList) {

        // Builds a request holding only account numbers, in the order the accounts arrived.
        RequestCommodityExchanges request = new RequestCommodityExchanges();

        // Each account's number is appended and duplicates are kept; for example, accounts A and B
        // give an account list of [A, B].
        for (int i = 0; i < accountsList.size(); i++) {
            request.getAccountList().add(accountsList.get(i).getAccNum());
        }

        BasePostSpiceRequest<ResponseCommodityExchanges> commodityExchanges =
                new BasePostSpiceRequest<>(
                        ResponseCommodityExchanges.class,
                        request,
                        getParentFragmentManager(),
                        "json/priv/commodity/exchange/request/lst"
                );

        commodityExchanges.setRetryPolicy(null);

        // Each load returns the whole list, so the rows already shown are replaced, not appended.
        listViewAdapter = null;

        spiceManager.execute(
                commodityExchanges,
                new CommodityExchangesListRequestListener()
        );
    }

    /**
     * Commodity exchange simulate
     */
    private void invokeSubscriptionSimulate() {

        // Same credential rule as the cancel simulation: the default method's type, or null when
        // there is no default method.
        AuthenticationMethod authMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        FilledCredential response = authMethod != null ? new FilledCredential(String.valueOf(authMethod.getType())) : null;

        requestSubscribeCommodityExchange = new RequestSubscribeCommodityExchange();
        requestSubscribeCommodityExchange.setOprId(null);
        requestSubscribeCommodityExchange.setFilledCred(response);

        // Subscribing posts to the accession simulate endpoint;
        // CommodityExchangeSubscribeRequestListener handles the reply.
        BasePostSpiceRequest<ResponseSubscribeCommodityExchange> requestSubscribeCommodityExchangeObj =
                new BasePostSpiceRequest<>(
                        ResponseSubscribeCommodityExchange.class,
                        requestSubscribeCommodityExchange,
                        getParentFragmentManager(),
                        "json/priv/commodity/exchange/accession/simulate"
                );

        requestSubscribeCommodityExchangeObj.setRetryPolicy(null);
        spiceManager.execute(
                requestSubscribeCommodityExchangeObj,
                new CommodityExchangeSubscribeRequestListener()
        );
    }

    public class CommodityExchangeSubscribeRequestListener
            implements RequestProgressListener, RequestListener<ResponseSubscribeCommodityExchange> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            // Failures go to the shared error handler; nothing on this screen changes.
            ErrorHandler.handlePrivateError(null, context, exception);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, activity);
        }

        @Override
        public void onRequestSuccess(ResponseSubscribeCommodityExchange data) {
            // Opens the confirmation screen with the simulation reply and the request that
            // produced it; that screen reads both by these two keys.
            Intent commodityExchangeIntent = new Intent(getActivity(), CommodityExchangeSubscribeConfirmationFragment.class);
            commodityExchangeIntent.putExtra("CommodityExchangeAccessionSimulate", data);
            commodityExchangeIntent.putExtra("CommodityExchangeAccessionSimulateRequest", requestSubscribeCommodityExchange);
            startActivity(commodityExchangeIntent);
        }
    }

    /**
     * Wired each time the not-subscribed layout is shown, replacing any earlier click handlers.
     */
    private void initSubscribeContainerComponents() {

        Button confirm = (Button) fragmentView.findViewById(R.id.subscribe_confirm);
        checkboxAgreement = (CheckBox) fragmentView.findViewById(R.id.checkbox_agreement);

        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The agreement box gates the request: if it is unchecked, an error popup is shown
                // and nothing is sent.
                if (checkboxAgreement.isChecked()) {
                    invokeSubscriptionSimulate();
                } else {
                    new DialogPopup(
                            (FragmentActivity) activity, getParentFragmentManager())
                            .showError(getString(R.string.error_agreement), context);
                }
            }

        });

        TextView termsOfUse = (TextView) fragmentView.findViewById(R.id.termsOfUse);
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The terms link opens in a viewer only when a terms URL is available; otherwise
                // the tap does nothing.
                if (ServiceInfoData.getCommodityExchangeTermsAndConditions()
                        != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(
                                    ServiceInfoData
                                            .getCommodityExchangeTermsAndConditions()
                            )
                    );
                    startActivity(browserIntent);
                }
            }
        });
    }

    private void listContainerComponents() {

        listView = (EndlessListView) fragmentView.findViewById(R.id.listViewExchanges);
        // From here on the list reports load-more requests to this fragment's loadData.
        listView.setListener(this);

        editTextSearchValue = fragmentView.findViewById(R.id.editTextSearchValue);
        editTextSearchValue.setClickable(true);

        editTextSearchValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {

                // Non-empty text is filtered; empty text restores the full last reply.
                // Whitespace-only text still goes to searchContent, where the trimmed text is
                // blank, so every item is skipped and the list shows no rows; for example, "  "
                // gives an empty list.
                if (text != null && !text.toString().isEmpty()) {
                    searchContent(text.toString());
                } else {
                    // The list may not have been loaded yet
                    listViewAdapter = new ManageCommoditiesEndlessAdapter(context,
                            response != null
                                    ? new ArrayList<>(response.getAuthorizationRequestList())
                                    : new ArrayList<>());
                    listView.setAdapter(listViewAdapter);
                }
            }
        });

        ImageView icSearchImg = fragmentView.findViewById(R.id.icSearchImg);
        icSearchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only marks the box as selected; it neither focuses the box nor runs a search.
                editTextSearchValue.setSelected(true);
            }
        });
    }

    /**
     * This method implements the search over list content
     *
     * @param constraint
     */
    private void searchContent(String constraint) {
        // Builds a new list of items whose payer account, request type, type description or
        // descriptive text contains the trimmed query, ignoring case. For example, "usd" matches a
        // descriptive text of "Buy USD". A null field never matches, so such an item is kept only
        // if another field matches.
        List<CommodityExchange> searchPaymentsList = new ArrayList<>();
        String searchConstraint = constraint.trim();

        if (response != null && !response.getAuthorizationRequestList().isEmpty()) {
            for (CommodityExchange tempPayments : response.getAuthorizationRequestList()) {
                if (StringUtils.isBlank(searchConstraint)) {
                    continue;
                }

                if ((StringUtils.containsIgnoreCase(tempPayments.getPayerAccount(), searchConstraint))
                        || (StringUtils.containsIgnoreCase(tempPayments.getRequestType(), searchConstraint))
                        || (StringUtils.containsIgnoreCase(tempPayments.getRequestTypeDesc(), searchConstraint))
                        || (StringUtils.containsIgnoreCase(tempPayments.getDescriptive(), searchConstraint))
                ) {
                    searchPaymentsList.add(tempPayments);
                }
            }
        }

        // The filtered adapter replaces the bound one. The item click listener stays on listView
        // and reads the clicked row from the adapter now shown, so filtered rows open the right
        // item.
        listViewAdapter = new ManageCommoditiesEndlessAdapter(
                context,
                new ArrayList<>(searchPaymentsList)
        );
        listView.setAdapter(listViewAdapter);
    }

    /**
     * The chosen item is passed as a Serializable extra under the shared tag.
     */
    private void initDetailsFragment(CommodityExchange commodityExchange) {
        // Opens the authorize screen for the tapped item, passed under the shared tag from
        // ActivitiesWorkFlow.
        Intent commodityExchangeAuthorizeIntent = new Intent(getActivity(), CommodityExchangeAuthorizeFragment.class);
        commodityExchangeAuthorizeIntent.putExtra(
                ActivitiesWorkFlow.COMMODITY_EXCHANGE_RESPONSE_TAG,
                commodityExchange
        );
        startActivity(commodityExchangeAuthorizeIntent);
    }

    /**
     * Handles the cancel simulation. Unlike the subscribe listener, it calls getContext and
     * getActivity directly instead of using the cached fields.
     */
    private class CommodityExchangeUnsubscribeRequestListener
            implements RequestProgressListener, RequestListener<ResponseSubscribeCommodityExchange> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            ErrorHandler.handlePrivateError(null, getContext(), exception);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, getActivity());
        }

        @Override
        public void onRequestSuccess(ResponseSubscribeCommodityExchange data) {
            // Opens the cancellation confirmation screen with the reply and the request that was
            // simulated, under keys separate from the subscribe flow.
            Intent commodityExchangeIntent = new Intent(getActivity(), CommodityExchangeUnsubscribeConfirmationFragment.class);
            commodityExchangeIntent.putExtra("CommodityExchangeUnsubscribeSimulate", data);
            commodityExchangeIntent.putExtra("CommodityExchangeUnsubscribeSimulateRequest", requestSubscribeCommodityExchange);
            startActivity(commodityExchangeIntent);
        }
    }
}
