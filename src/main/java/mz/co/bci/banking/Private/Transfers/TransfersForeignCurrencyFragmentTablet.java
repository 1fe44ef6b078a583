/*
 * Shows a form for moving money between two of the customer's current accounts held in different
 * currencies, then asks the server to simulate the transfer. onCreate starts the SpiceManager,
 * onCreateView inflates the form and posts the accounts-list request, and onResume binds the
 * spinners and the confirm button. When the accounts arrive, the debit spinner is filled with
 * accounts whose base currency is not MZN. Choosing a debit account rebuilds the destination list
 * from accounts in any other currency. The spinner listeners write the debit and credit account
 * and currency fields, which validation and the simulation request later read; a successful
 * simulation replaces the screen with the confirmation fragment.
 */
package mz.co.bci.banking.Private.Transfers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestForeignCurrencyTransfer;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseForeignCurrencyTransferSimulation;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;

public class TransfersForeignCurrencyFragmentTablet extends Fragment {

    /**
     * Log tag; it lacks the Tablet suffix, so these log lines look the same as the phone
     * fragment's.
     */
    protected final String TAG = "TransfersForeignCurrencyFragment";

    private Private2Activity privateActivity;

    /**
     * Saved spinner positions, which include the placeholder row at 0; -1 means nothing to
     * restore.
     */
    private int spinnerDestinationAccountChooserPosition;
    private int spinnerFromAccountChooserPosition;
    private EditTextFormatterListener etTransferAmountListener;

    /**
     * Kept after the simulation call so the same request object can be handed to the confirmation
     * fragment when the response arrives.
     */
    private RequestForeignCurrencyTransfer request;
    /**
     * Set by the spinner listeners. A null account number means that side has no selection yet,
     * which validateFields rejects.
     */
    private String debitAccountCurrency;
    private String creditAccountCurrency;
    private String debitAccountNumber;
    private String creditAccountNumber;

    LinearLayout rootLayout;
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Data behind the debit spinner; spinner position p maps to index p-1 here.
     */
    List<CurrentAccountDetail> foreignAccountsList;
    /**
     * Rebuilt on every debit selection, so its contents always depend on the current
     * debitAccountCurrency.
     */
    List<CurrentAccountDetail> destinationAccountsList;

    private Spinner spinnerFromAccountChooser;
    private Spinner spinnerDestinationAccountChooser;

    private LayoutInflater inflater;
    private ViewGroup container;

    /**
     * Both positions start at -1 so formatAccountChoosers restores no selection on first load.
     */
    public TransfersForeignCurrencyFragmentTablet() {
        spinnerDestinationAccountChooserPosition = -1;
        spinnerFromAccountChooserPosition = -1;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "TransfersForeignCurrencyFragment onCreate");

        this.inflater = inflater;
        this.container = container;

        // Casting means this fragment can only be hosted by Private2Activity; any other host
        // throws ClassCastException.
        privateActivity = (Private2Activity) super.getActivity();

        // Detach the previously inflated layout from its parent, if any
        if (rootLayout!=null){
            ViewGroup parentViewGroup = (ViewGroup) rootLayout.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(rootLayout);
            }
        }

        // The form is re-inflated on every view creation, so previously selected spinner values
        // are only brought back through the saved positions.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.transfers_foreign_currency_fragment_layout, container, false);

        //populate spinners and set listeners
        getAccountsList();

        EditText etTransferAmount = rootLayout.findViewById(R.id.editTextTransferValue);

        // The amount is read back later through this listener's formatted text rather than
        // straight from the EditText.
        etTransferAmountListener = new EditTextFormatterListener(etTransferAmount, EditTextFormatterListener.TYPE_AMOUNT);
        etTransferAmountListener.startListener();

        return rootLayout;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "TransfersForeignCurrencyFragment onResume");
        super.onResume();

        ActionBarTitle.setActionBarTitle(privateActivity,
                getResources().getString(R.string.transfers_common_title),
                getResources().getString(R.string.transfers_currency_conversion));

        // formatAccountChoosers and updateDestinationSpinner use these fields, so the accounts
        // response must be handled after this point.
        spinnerFromAccountChooser = rootLayout.findViewById(R.id.spinnerFromAccountChooser);
        spinnerDestinationAccountChooser = rootLayout.findViewById(R.id.spinnerDestinationAccountChooser);

        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, privateActivity);

        final Button buttonConfirm = rootLayout.findViewById(R.id.buttonConfirm);

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getForeignCurrencyTransferSimulation();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                privateActivity.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds both spinners from one accounts response; the listeners keep the response so they can
     * rebuild the destination list on each debit change.
     */
    private void formatAccountChoosers(final ResponseCurrentAccountsList response) {
        // build the list of foreign currency accounts used as spinner data
        createAccountsListByCurrency(response);

        spinnerFromAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(privateActivity,
                R.layout.row_spinner_account_chooser_foreign_currency_transfers,
                foreignAccountsList,
                true
        ));
        spinnerFromAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.d(TAG, "Item Selected : " + position);
                // Position 0 is the placeholder row. The debit currency becomes an empty string,
                // not null, so the destination list keeps every account whose currency is not
                // empty.
                if (position==0){
                    debitAccountNumber = null;
                    debitAccountCurrency = "";

                    createDestinationAccountList(response);
                    // clear dest spinner
                    updateDestinationSpinner(false);
                }else{
                    // The adapter shows a leading placeholder, so list indices are shifted by one;
                    // position 3 reads foreignAccountsList.get(2).
                    final int selectedPosition = position-1;

                    debitAccountNumber = foreignAccountsList.get(selectedPosition).getAccNum();
                    debitAccountCurrency = foreignAccountsList.get(selectedPosition).getBaseCur();
                    TextView transferValue = (TextView) rootLayout.findViewById(R.id.textViewTransferValueCurrency);
                    transferValue.setText(debitAccountCurrency);

                    // This stores the spinner position, not the list index.
                    spinnerFromAccountChooserPosition = position;

                    createDestinationAccountList(response);
                    // keep the destination selection only when its currency differs from the new debit currency
                    if(creditAccountCurrency == null || debitAccountCurrency.equalsIgnoreCase(creditAccountCurrency)) {
                        creditAccountNumber = null;
                        creditAccountCurrency = null;
                        updateDestinationSpinner(false);
                    } else {
                        updateDestinationSpinner(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        //***************Destination account chooser**********************
        spinnerDestinationAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 0 clears the previously chosen credit account and currency.
                if (position==0){
                    creditAccountNumber = null;
                    creditAccountCurrency = null;
                }else{
                    final int selectedPosition = position-1;
                    // Number and currency are always set together, so updateDestinationSpinner can
                    // rely on creditAccountNumber whenever creditAccountCurrency is non-null.
                    creditAccountNumber = destinationAccountsList.get(selectedPosition).getAccNum();
                    creditAccountCurrency = destinationAccountsList.get(selectedPosition).getBaseCur();

                    destinationAccountsList.get(selectedPosition).getBaseCur();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Restoring the debit position fires its listener again, which rebuilds the destination
        // list before the destination position below is applied.
        if (this.spinnerFromAccountChooserPosition!=-1)
            spinnerFromAccountChooser.setSelection(this.spinnerFromAccountChooserPosition);

        if (this.spinnerDestinationAccountChooserPosition!=-1)
            spinnerDestinationAccountChooser.setSelection(this.spinnerDestinationAccountChooserPosition);
    }

    /**
     * Replaces the destination adapter with the current destinationAccountsList. The new adapter
     * starts at its default position, which is kept unless keepSelection is true.
     */
    private void updateDestinationSpinner(boolean keepSelection) {
        spinnerDestinationAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(getActivity(),
                R.layout.row_spinner_account_chooser_foreign_currency_transfers,
                destinationAccountsList,
                true
        ));
        // Searches by account number, ignoring case, and selects index i+1 to skip the
        // placeholder. If the account is not in the new list, the spinner stays at its default
        // row.
        if(keepSelection) {
            int size = destinationAccountsList.size();
            for(int i = 0; i < size; i++) {
                if (destinationAccountsList.get(i).getAccNum().equalsIgnoreCase(creditAccountNumber)) {
                    spinnerDestinationAccountChooser.setSelection(i+1);
                    return;
                }
            }
        }
    }

    /**
     * Both paths still bind the debit spinner. With no foreign accounts, the list is empty and the
     * full-screen empty view is also shown.
     */
    private void createAccountsListByCurrency(final ResponseCurrentAccountsList response){
        foreignAccountsList = new ArrayList<>();
        for (final CurrentAccountDetail detail : response.getCurrentAccount()) {
            if (!detail.getBaseCur().equalsIgnoreCase("MZN")) {
                foreignAccountsList.add(detail);
            }
        }

        if(foreignAccountsList.isEmpty()){
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, rootLayout, getResources().getString(R.string.transfers_no_foreign_accounts));
        }
    }

    /**
     * With debit USD and accounts in MZN, USD and EUR, the result is MZN and EUR. With a null
     * debit currency, equalsIgnoreCase(null) is false, so every account is kept.
     */
    private void createDestinationAccountList(ResponseCurrentAccountsList response){
        destinationAccountsList = new ArrayList<>();
        for (final CurrentAccountDetail detail : response.getCurrentAccount()) {
            if (!detail.getBaseCur().equalsIgnoreCase(debitAccountCurrency)) {
                destinationAccountsList.add(detail);
            }
        }
    }

    private void getAccountsList() {
        RequestCurrentAccountsList requestAccountsList = new RequestCurrentAccountsList();
        BasePostSpiceRequest<ResponseCurrentAccountsList> spiceRequestAccList = new BasePostSpiceRequest<>(ResponseCurrentAccountsList.class,
                requestAccountsList, privateActivity.getSupportFragmentManager(), "json/priv/cust/caccl");
        // With a null retry policy the spice service makes no further attempts after a failure.
        spiceRequestAccList.setRetryPolicy(null);
        spiceManager.execute(spiceRequestAccList, new CurrentAccountsListSpiceRequestListener());
    }

    public void onRequestCurrentAccountsListComplete(final ResponseCurrentAccountsList response) {
        // A non-null type on the response marks a server-side error. Both that case and a null
        // response fall through to the empty view and the error handler.
        if (response != null && response.getType() == null) {
            if (response.getCurrentAccount()==null || response.getCurrentAccount().size() == 0) {
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, rootLayout,
                        getResources().getString(R.string.transfers_no_accounts));
            } else {
                // process and format the data --> also splits acc by currency
                formatAccountChoosers(response);
            }
            return;
        }
        EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, rootLayout,
                getResources().getString(R.string.transfers_no_accounts));
        ErrorHandler.handlePrivateError(response, privateActivity);
    }

    /**
     * Collects every problem before showing one dialog, so a zero amount with no accounts chosen
     * lists both messages. For example, "0" or "-5" fails the amount check and "150.00" passes it.
     */
    private boolean validateFields(String amount) {
        ArrayList<String> errors = new ArrayList<>();

        // Amount is > 0
        if(amount == null || amount.equalsIgnoreCase("") || Double.parseDouble(amount) <= 0) {
            errors.add(getResources().getString(R.string.error_invalid_amount));
        }
        // Both accounts are needed. Position 0 on either spinner, or a credit cleared by a
        // currency clash, puts a null here.
        if (debitAccountNumber == null || creditAccountNumber == null) {
            errors.add(getResources().getString(R.string.select_any_account));
        }

        if(!errors.isEmpty()) {
            new DynamicErrorDialogFragment(getResources().getString(R.string.error), errors, (AppCompatActivity) getActivity()).show();
            return false;
        }
        return true;
    }

    private void getForeignCurrencyTransferSimulation() {
        String amount = etTransferAmountListener.getFormattedText();
        if (validateFields(amount)) {
            // Stays null when no default authentication method is stored; otherwise it carries
            // only that method's type as a string.
            FilledCredential credential = null;
            final AuthenticationMethod authMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
            if(authMethod!=null) {
                credential = new FilledCredential(String.valueOf(authMethod.getType()));
            }

            // request with all params, passed on to the confirmation screen
            request = new RequestForeignCurrencyTransfer(null,
                    credential,
                    debitAccountNumber,
                    creditAccountNumber,
                    amount,
                    debitAccountCurrency
            );

            BasePostSpiceRequest<ResponseForeignCurrencyTransferSimulation> spiceRequest = new BasePostSpiceRequest<>(ResponseForeignCurrencyTransferSimulation.class,
                    request, privateActivity.getSupportFragmentManager(), "json/priv/trf/foreigncur/simul");
            spiceRequest.setRetryPolicy(null);

            spiceManager.execute(spiceRequest, new ForeignCurrencyTransferSimulationRequestListener());
        }
    }

    /**
     * On success the form is replaced inside content_frame_transfers. Because it is added to the
     * back stack, Back returns to this form.
     */
    public void onRequestForeignCurrencyTransferSimulationComplete(final ResponseForeignCurrencyTransferSimulation response) {
        if(response!=null && response.getType()==null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The credit currency is passed separately from the request, which carries only the
            // debit currency.
            fragmentTransaction.replace(R.id.content_frame_transfers,
                    new TransfersForeignCurrencyConfirmationFragmentTablet(
                            request,
                            response,
                            creditAccountCurrency));

            fragmentTransaction.addToBackStack("transferOperationForeignCurrency");
            fragmentTransaction.commit();
        } else {
            ErrorHandler.handlePrivateError(response, privateActivity);
        }
    }

    ///////////////////////////////////////////////////////////
    private final class ForeignCurrencyTransferSimulationRequestListener implements RequestProgressListener, RequestListener<ResponseForeignCurrencyTransferSimulation> {

        @Override
        public void onRequestSuccess(final ResponseForeignCurrencyTransferSimulation response) {
            onRequestForeignCurrencyTransferSimulationComplete(response);
        }
        @Override
        public void onRequestFailure(final SpiceException e) {
            // Transport failures have no response object, so null is passed together with the
            // exception.
            ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyFragmentTablet.this, e);
        }

        @Override
        public void onRequestProgressUpdate(final RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, TransfersForeignCurrencyFragmentTablet.this);
        }
    }

    private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {
        @Override
        public void onRequestFailure(final SpiceException e) {
            // The empty view covers the form on a failed load, so no account can be chosen.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, rootLayout,
                    getResources().getString(R.string.transfers_no_accounts));
            ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyFragmentTablet.this, e);
        }
        @Override
        public void onRequestProgressUpdate(final RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, TransfersForeignCurrencyFragmentTablet.this);
        }
        @Override
        public void onRequestSuccess(final ResponseCurrentAccountsList response) {
            onRequestCurrentAccountsListComplete(response);
        }
    }

    /**
     * Runs before onCreateView, so the manager is started before the accounts request is executed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spiceManager.start(getActivity());
        // Reattaches fresh listeners to requests of these types that are still pending, so a
        // recreated fragment still gets the result.
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null, new CurrentAccountsListSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseForeignCurrencyTransferSimulation.class, null, new ForeignCurrencyTransferSimulationRequestListener());
    }

    @Override
    public void onDestroy() {
        // Guarded so a manager that never started is not stopped.
        if (spiceManager.isStarted()){
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }
}
