/*
 * Shows the details of one saving account in its own activity. It reads the account passed in the
 * launching intent, uses its name for the toolbar title and posts its account number to
 * "json/priv/cust/saccd" through a RoboSpice manager. The nested listener sends a successful reply
 * to onRequestSavingAccountDetailsComplete, which fills the header and body views, and sends
 * failures and error replies to ErrorHandler. The spice manager is started in onCreate and stopped
 * in onDestroy, so requests only run between those two calls.
 */
package mz.co.bci.banking.Private.SavingAccounts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.AccountStatement;
import mz.co.bci.jsonparser.Objects.SavingAccountDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestSavingAccountDetails;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingAccountDetails;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;

public class SavingAccountDetailsFragment extends SessionActivity {

    protected final String TAG = SavingAccountDetailsFragment.class.getSimpleName();
    /**
     * Bound to this activity's lifetime: started in onCreate before any request is executed, and
     * stopped in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    ArrayList<AccountStatement> aggregatedResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "SavingAccountDetailsFragment onCreate");
        // The manager must be started before addListenerIfPending and execute are called on it
        // below.
        spiceManager.start(this);
        // Reattaches a fresh listener to a still-pending request for this response class (null
        // cache key), so a reply that arrives after the activity is recreated still reaches this
        // instance.
        spiceManager.addListenerIfPending(ResponseSavingAccountDetails.class, null, new SavingAccountDetailsRequestListener());
        setContentView(R.layout.saving_account_details_fragment_layout);

        //Getting data from SavingAccountsFragment
        Intent fromSavingAccountsIntent = getIntent();
        // Precondition: the launcher must put a SavingAccountDetail under this key, as
        // SavingAccountsFragment's details button does; without it the getAccName call below
        // fails.
        SavingAccountDetail savingAccountDetail = (SavingAccountDetail)fromSavingAccountsIntent.getSerializableExtra(ActivitiesWorkFlow.SAVING_ACCOUNT_DETAILS_TAG);
        ActionBarTitle.setToolBarTitle(this, savingAccountDetail.getAccName(), getResources().getString(R.string.saving_accounts_title));
        showActionBarItens(R.drawable.bci_logo_selector, null, true);
        // Only the account number goes to the server; every other value on screen comes from the
        // response.
        requestSavingAccountDetails(savingAccountDetail.getAccNum());
    }

    @Override
    public void onResume() {
        Log.d(TAG, "SavingAccountDetailsFragment onResume");
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Header values come from the server response, not from the intent extra, so they reflect the
     * fresh reply; the amount goes through FormatterClass before display.
     */
    private void formatHeader(ResponseSavingAccountDetails response){
        String amount = FormatterClass.formatNumberToDisplay(response.getAmount());
        String baseCur = response.getBaseCur();
        String accName = response.getAccName();

        TextView amountView = (TextView)findViewById(R.id.savingAccountDetailsBalanceValue);
        TextView baseCurView = (TextView)findViewById(R.id.savingAccountDetailsBalanceCurrencyValue);
        TextView accNameView = (TextView)findViewById(R.id.savingAccountDetailsNameValue);
        amountView.setText(amount);
        baseCurView.setText(baseCur);
        accNameView.setText(accName);
    }

    /**
     * Has four outcomes: a null response shows the no-server dialog; a null type fills the fields;
     * a type plus a message shows that message in an error dialog; a type without a message shows
     * nothing. Its only caller here passes a non-null response with a null type, so only the
     * field-filling branch runs from there.
     */
    private void formatBody(ResponseSavingAccountDetails response){
        if (response != null) {
            if(response.getType() == null){
                String accNum = response.getAccNum();
                String openingDate = FormatterClass.formatDateToDisplay(response.getStartDate());
                String renumerationDate = FormatterClass.formatDateToDisplay(response.getTermDate());
                String liquidationDays = response.getTermDays();
                String rate = response.getIntRate();
                String capitalization;
                String transferTerm;

                // Both boolean flags are shown as the localized yes/no strings, not as true/false.
                if(response.isInterestCap()){
                    capitalization = getResources().getString(R.string.yes);
                }
                else{
                    capitalization = getResources().getString(R.string.no);
                }

                if(response.isTransferTerm()){
                    transferTerm = getResources().getString(R.string.yes);
                }
                else{
                    transferTerm = getResources().getString(R.string.no);
                }

                TextView accountNumberView = (TextView)findViewById(R.id.savingAccountDetailsNumberValue);
                TextView accountOpeningDateView = (TextView)findViewById(R.id.savingAccountDetailsOpeningDateValue);
                TextView accountMaturityDateView = (TextView)findViewById(R.id.savingAccountDetailsRenumerationDateValue);
                TextView accountLiquidationDaysView = (TextView)findViewById(R.id.savingAccountDetailsLiquidationDaysValue);
                TextView accountRateView = (TextView)findViewById(R.id.savingAccountDetailsRateValue);
                TextView accountCapitalizationView = (TextView)findViewById(R.id.savingAccountDetailsRateCapitalizationValue);
                TextView transferYearView = (TextView)findViewById(R.id.savingAccountDetailsTransferTermValue);

                // The account number is displayed in groups of three by FormatterClass.
                accountNumberView.setText(FormatterClass.formatNumberToGroupBy3(accNum));
                accountOpeningDateView.setText(openingDate);
                accountMaturityDateView.setText(renumerationDate);
                accountLiquidationDaysView.setText(liquidationDays);
                // The rate string is shown as received with a percent suffix, e.g. "2.5" becomes
                // "2.5 %".
                accountRateView.setText(rate + " %");
                accountCapitalizationView.setText(capitalization);
                transferYearView.setText(transferTerm);
            }

            else if(response.getType() != null && response.getMessage() != null){
                CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.error), response.getMessage());
                customDialogFragment.show(getSupportFragmentManager(), "customDialogFragment");
            }
        }

        else{
            CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.no_server));
            customDialogFragment.show(getSupportFragmentManager(), "customDialogFragment");
        }
    }

    /**
     * Builds a POST of the account number. A null retry policy means a failed call is not retried
     * and goes straight to onRequestFailure.
     */
    private void requestSavingAccountDetails(String accNum){
        RequestSavingAccountDetails requestServerWrapper = new RequestSavingAccountDetails(accNum);
        BasePostSpiceRequest springAndroidSpiceRequest = new BasePostSpiceRequest(ResponseSavingAccountDetails.class,
                requestServerWrapper, getSupportFragmentManager(), "json/priv/cust/saccd");
        springAndroidSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(springAndroidSpiceRequest, new SavingAccountDetailsRequestListener());
    }

    /**
     * A reply counts as success only when it is non-null and its type is null. Otherwise the
     * reply, which may be null, goes to ErrorHandler instead of the views.
     */
    public void onRequestSavingAccountDetailsComplete(ResponseSavingAccountDetails response){
        if(response != null && response.getType() == null) {
            formatHeader(response);
            formatBody(response);
        }

        else{
            ErrorHandler.handlePrivateError(response, this);
        }
    }

    @Override
    public void onDestroy() {
        // shouldStop is only called on a manager that was started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Bridges RoboSpice callbacks back to the enclosing activity. Instances are created both in
     * onCreate for pending requests and per executed request.
     */
    private final class SavingAccountDetailsRequestListener implements RequestProgressListener, RequestListener<ResponseSavingAccountDetails> {

        @Override
        public void onRequestSuccess(ResponseSavingAccountDetails response) {
            onRequestSavingAccountDetailsComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Transport failures carry no response object, so null is passed together with the
            // exception.
            ErrorHandler.handlePrivateError(null, SavingAccountDetailsFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress updates are forwarded so the shared loading handler can show or hide its
            // indicator for this activity.
            LoadingFragmentHandler.handleProgress(progress, SavingAccountDetailsFragment.this);
        }
    }
}
