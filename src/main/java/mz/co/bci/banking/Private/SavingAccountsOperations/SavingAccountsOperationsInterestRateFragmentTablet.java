/*
 * Shows the same interest rate list as the phone screen, inside a dialog. onCreate reads the
 * response back from the arguments, onCreateView inflates a hidden layout and strips the dialog
 * title, and the first onResume after each view creation looks up the list and hands the response
 * to onRequestInterestRateListComplete. That method makes the layout visible and then fills the
 * list, shows an inline empty message, or passes the response to ErrorHandler.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.Adapters.BeneficiariesEndlessAdapter;
import mz.co.bci.components.Adapters.InterestRateListAdapter;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Responseobjs.ResponseInterestRateList;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.utils.EmptyViewHelper;

/**
 * Tablet dialog version of the interest rate screen. The response comes in through the constructor,
 * which keeps it in the fragment arguments too.
 */
public class SavingAccountsOperationsInterestRateFragmentTablet extends DialogFragment {
    protected final String TAG = "BeneficiariesListFragment";
    private LinearLayout rootLayout;
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    private ListView rateList;
    private BeneficiariesEndlessAdapter listviewAdapter;
    private View noTransactionsView;
    private BeneficiariesEndlessAdapter.BenefeciaresListDialogListener benefeciaresListDialogListener;
    private Private2Activity activity;
    ResponseInterestRateList response;
    /**
     * True once the response has been handled for the current view; onCreateView resets it so a
     * newly created view is filled again.
     */
    private boolean responseShown;

    public SavingAccountsOperationsInterestRateFragmentTablet() {
    }

    public SavingAccountsOperationsInterestRateFragmentTablet(ResponseInterestRateList response) {
        this.response = response;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(SavingAccountsOperationsInterestRateFragment.INTEREST_PRODUCT, response);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after construction as well, so the field is reset from the arguments even when the
        // constructor already set it.
        response = (ResponseInterestRateList) getArguments().getSerializable(SavingAccountsOperationsInterestRateFragment.INTEREST_PRODUCT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "BeneficiariesListFragment onCreate");
        // The host must be a Private2Activity or this cast fails; the field is later handed to the
        // adapter and to ErrorHandler.
        activity = (Private2Activity) super.getActivity();

        rootLayout = (LinearLayout) inflater.inflate(R.layout.interest_rate_list_fragment_layout, container, false);
        // Hidden until onRequestInterestRateListComplete makes it visible.
        rootLayout.setVisibility(View.GONE);
        responseShown = false;

        // Runs while the dialog window has no content yet, which requestFeature needs.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return rootLayout;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "BeneficiariesListFragment onResume");
        super.onResume();

        noTransactionsView = rootLayout.findViewById(R.id.noTransactionsView);
        rateList = (ListView) rootLayout.findViewById(R.id.listViewInterestRate);
        // The flag keeps the response from being handled again, with a second header added, each
        // time the dialog resumes.
        if (!responseShown) {
            responseShown = true;
            onRequestInterestRateListComplete(response);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            dismiss();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void onRequestInterestRateListComplete(ResponseInterestRateList response) {
        // Made visible whichever branch follows, the error one included.
        rootLayout.setVisibility(View.VISIBLE);
        if (response != null && response.getType() == null) {
            if (response.getIntRateLst() != null && response.getIntRateLst().size() != 0) {
                formatInterestRateList(response);
            } else {
                // Uses the inline noTransactionsView from this layout together with the list, not
                // a full-screen view as on the phone screen.
                EmptyViewHelper.showEmptyView(rateList, noTransactionsView, getResources().getString(R.string.no_interest_rate));
            }
        } else {
            // No empty message is set in this branch; only ErrorHandler reacts, with the host
            // activity as context.
            ErrorHandler.handlePrivateError(response, activity);
        }
    }


    private void formatInterestRateList(ResponseInterestRateList response) {
        // Inflated through the host activity's inflater with no parent, then added as the list's
        // first row before the adapter is set.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.interest_rate_header, null);

        rateList.addHeaderView(headerView);
        rateList.setAdapter(new InterestRateListAdapter(activity,
                new ArrayList(response.getIntRateLst())));

    }
}
