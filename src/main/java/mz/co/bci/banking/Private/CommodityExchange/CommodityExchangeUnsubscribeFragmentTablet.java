/*
 * Lets the user cancel a commodity exchange subscription on a tablet screen by chaining four POST
 * requests through a SpiceManager that runs from onCreate to onDestroy. A tap on the confirm
 * button checks the subscription. If the user is subscribed, the current accounts are fetched and
 * their numbers are sent to list pending exchange requests. Only when none are pending is the
 * cancellation simulated. Each listener's success callback starts the next step, so the callbacks
 * fix the order. The simulated request is kept in a field so the last listener can pass it, with
 * the response, to the confirmation fragment that replaces this one.
 */
package mz.co.bci.banking.Private.CommodityExchange;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestCommodityExchanges;
import mz.co.bci.jsonparser.RequestObjects.RequestConsultCommodityExchange;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestSubscribeCommodityExchange;
import mz.co.bci.jsonparser.Responseobjs.ResponseCommodityExchanges;
import mz.co.bci.jsonparser.Responseobjs.ResponseConsultCommodityExchange;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseSubscribeCommodityExchange;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;

public class CommodityExchangeUnsubscribeFragmentTablet extends Fragment {
    protected final String TAG = CommodityExchangeUnsubscribeFragmentTablet.class.getSimpleName();
    private View viewContainer;
    private Private2Activity parentActivity;
    private Button buttonConfirm;
    /**
     * Set by invokeSubscriptionSimulate before its request runs and read by
     * CommodityExchangeUnsubscribeRequestListener on success, so the confirmation fragment
     * receives the request that was actually sent.
     */
    private RequestSubscribeCommodityExchange requestSubscribeCommodityExchange;
    /**
     * Bound to the in-memory service; it is started in onCreate and stopped in onDestroy, so
     * requests can only run between those two callbacks.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        viewContainer = inflater.inflate(R.layout.commodity_exchange_unsubscribe_fragment_layout, viewGroup, false);
        // The cast throws ClassCastException if this fragment is attached to any other activity
        // type.
        parentActivity = (Private2Activity) super.getActivity();

        // Kept as a field because the click handler and the listeners change its visibility; the
        // failure listeners null-check it before hiding it.
        buttonConfirm = (Button)viewContainer.findViewById(R.id.buttonConfirm);
        return viewContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each tap restarts the whole chain with a subscription consult; the consult request is
        // sent with no fields set here.
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestConsultCommodityExchange request = new RequestConsultCommodityExchange();
                BasePostSpiceRequest basePostSpiceRequest = new BasePostSpiceRequest<>(
                        ResponseConsultCommodityExchange.class,
                        request,
                        getParentFragmentManager(),
                        "json/priv/commodity/exchange/consult/subscription");
                // A null retry policy makes RoboSpice run the request once, so a failure goes
                // straight to onRequestFailure with no retries.
                basePostSpiceRequest
                        .setRetryPolicy(null);
                spiceManager.execute(
                        basePostSpiceRequest,
                        new RequestConsultCommodityExchangeListener());
            }
        });
    }

    /**
     * Second step, reached from the consult listener only when the response reports an active
     * subscription; it fetches the customer's current accounts.
     */
    private void getAccountsList() {
        RequestCurrentAccountsList request = new RequestCurrentAccountsList();
        BasePostSpiceRequest basePostSpiceRequest = new BasePostSpiceRequest<>(
                ResponseCurrentAccountsList.class,
                request,
                getParentFragmentManager(),
                "json/priv/cust/caccl");
        basePostSpiceRequest
                .setRetryPolicy(null);
        spiceManager.execute(
                basePostSpiceRequest,
                new CurrentAccountsListSpiceRequestListener());
    }

    private final class CurrentAccountsListSpiceRequestListener
            implements RequestProgressListener,
            RequestListener<ResponseCurrentAccountsList> {

        /**
         * On failure, hides the confirm button and replaces the screen with a full-screen empty
         * view that uses the commodity exchange title for both texts, then reports the error.
         */
        @Override
        public void onRequestFailure(SpiceException e) {
            if (buttonConfirm != null) {
                buttonConfirm.setVisibility(View.GONE);
            }

            EmptyViewHelper.inflateActivityFullScreenEmptyView((AppCompatActivity) getActivity(), getString(R.string.commodity_exchange_title), getString(R.string.commodity_exchange_title), null);

            ErrorHandler.handlePrivateError(null ,getContext(), e);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(
                    progress,
                    getActivity());
        }

        @Override
        public void onRequestSuccess(ResponseCurrentAccountsList responseCurrentAccountsList) {
            // A null response or an empty account list ends the chain silently: no exchange-list
            // request is sent and no message is shown.
            if(responseCurrentAccountsList != null  && !responseCurrentAccountsList.getCurrentAccount().isEmpty())
                initExchangeList(responseCurrentAccountsList.getCurrentAccount());

        }
    }

    /**
     * Copies each account number into the request, so for example two accounts give a two-entry
     * account list, and posts it to list the pending exchange requests for those accounts.
     */
    private void initExchangeList(List<CurrentAccountDetail> accountsList) {
        RequestCommodityExchanges request = new RequestCommodityExchanges();
        for(CurrentAccountDetail account : accountsList) {
            request.getAccountList().add(account.getAccNum());
        }

        BasePostSpiceRequest basePostSpiceRequest = new BasePostSpiceRequest<>(
                ResponseCommodityExchanges.class,
                request,
                getParentFragmentManager(),
                "json/priv/commodity/exchange/request/lst");

        basePostSpiceRequest
                .setRetryPolicy(null);
        spiceManager.execute(
                basePostSpiceRequest,
                new CommodityExchangesListRequestListener());
    }

    public class CommodityExchangesListRequestListener
            implements RequestProgressListener,
            RequestListener<ResponseCommodityExchanges> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // A failure at this step only hides the button and shows no error, unlike the other
            // failure callbacks.
            if (buttonConfirm != null) {
                buttonConfirm.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {}

        @Override
        public void onRequestSuccess(ResponseCommodityExchanges responseCommodityExchanges) {
            // Any pending authorization request blocks the cancellation and shows the not-allowed
            // message. A null response, a null list or an empty list all count as none pending and
            // go on to the simulation.
            if(responseCommodityExchanges != null && responseCommodityExchanges.getAuthorizationRequestList() != null && !responseCommodityExchanges.getAuthorizationRequestList().isEmpty())
                ErrorHandler.handlePrivateError(getString(R.string.commodity_exchange_unsubscribe_not_allowed_message) ,getContext(), null);
            else
                invokeSubscriptionSimulate();
        }
    }

    /**
     * Last network step: posts a cancellation simulation with no operation id and no filled
     * credentials, storing the request in the field first so the success listener can pass it on.
     */
    private void invokeSubscriptionSimulate() {
        requestSubscribeCommodityExchange = new RequestSubscribeCommodityExchange();
        requestSubscribeCommodityExchange.setOprId(null);
        requestSubscribeCommodityExchange.setFilledCred(null);

        BasePostSpiceRequest basePostSpiceRequest = new BasePostSpiceRequest<>(
                ResponseSubscribeCommodityExchange.class,
                requestSubscribeCommodityExchange,
                getParentFragmentManager(),
                "json/priv/commodity/exchange/cancel/simulate");

        basePostSpiceRequest
                .setRetryPolicy(null);
        spiceManager.execute(
                basePostSpiceRequest,
                new CommodityExchangeUnsubscribeRequestListener());
    }

    private class CommodityExchangeUnsubscribeRequestListener implements RequestProgressListener, RequestListener<ResponseSubscribeCommodityExchange> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if(CommodityExchangeUnsubscribeFragmentTablet.this.buttonConfirm != null)
                CommodityExchangeUnsubscribeFragmentTablet.this.buttonConfirm.setVisibility(View.GONE);

            ErrorHandler.handlePrivateError(null ,CommodityExchangeUnsubscribeFragmentTablet.this.getContext(), spiceException);
        }

        @Override
        public void onRequestSuccess(ResponseSubscribeCommodityExchange responseSubscribeCommodityExchange) {
            // Replaces the frameContent container with the confirmation fragment and records the
            // step on the back stack under CommodityExchangeUnsubscribe, so Back returns to this
            // screen.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

            CommodityExchangeUnsubscribeConfirmationFragmentTablet confirmationFragment = new CommodityExchangeUnsubscribeConfirmationFragmentTablet(requestSubscribeCommodityExchange, responseSubscribeCommodityExchange);
            fragmentTransaction.replace(R.id.frameContent, confirmationFragment);
            fragmentTransaction.addToBackStack("CommodityExchangeUnsubscribe");
            fragmentTransaction.commit();
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, CommodityExchangeUnsubscribeFragmentTablet.this.getActivity());
        }
    }

    public class RequestConsultCommodityExchangeListener
            implements RequestProgressListener,
            RequestListener<ResponseConsultCommodityExchange> {

        @Override
        public void onRequestFailure(SpiceException e) {
            if (buttonConfirm != null) {
                buttonConfirm.setVisibility(View.GONE);
            }

            ErrorHandler.handlePrivateError(null ,getContext(), e);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress for the consult is only logged; no loading indicator is shown for this
            // request.
            Log.i("onRequestFailure", progress.toString());
        }

        @Override
        public void onRequestSuccess(ResponseConsultCommodityExchange responseConsultCommodityExchange) {
            // Only an explicit subscribed flag shows the button and continues the chain; a null
            // response or a false flag hides the button and stops.
            if(responseConsultCommodityExchange != null &&  responseConsultCommodityExchange.getIsSubscribed()) {
                buttonConfirm.setVisibility(View.VISIBLE);
                getAccountsList();

            }    else {
                buttonConfirm.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The isStarted check avoids stopping a manager that was never started.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        spiceManager.start(getActivity());
    }
}
