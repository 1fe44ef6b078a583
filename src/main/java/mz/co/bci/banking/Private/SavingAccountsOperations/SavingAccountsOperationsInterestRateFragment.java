/*
 * Shows a list of interest rates handed over in the starting intent, as a full activity. onCreate
 * reads the ResponseInterestRateList from the extras, sets the layout and passes the response to
 * onRequestInterestRateListComplete. That method either fills the ListView through
 * formatInterestRateList or shows a full-screen empty message, and it also calls ErrorHandler when
 * the response is missing or typed as an error.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.InterestRateListAdapter;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Responseobjs.ResponseInterestRateList;
import mz.co.bci.utils.EmptyViewHelper;

public class SavingAccountsOperationsInterestRateFragment extends SessionActivity {
    protected final String TAG = getClass().getSimpleName();

    /**
     * Extras key for the interest rate response; the tablet dialog also uses it as its argument
     * key.
     */
    public static String INTEREST_PRODUCT = "INTEREST_PRODUCT";
    public static String INTEREST_PRODUCT_COMPONENT = "INTEREST_PRODUCT_COMPONENT";


    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "CardOperationsChangePaymentOptionFragment onCreate");
        // The starting intent must carry an extras bundle; a missing value under INTEREST_PRODUCT
        // leaves this null and leads to the error branch.
        ResponseInterestRateList response = null;

        /* Receive Extras*/
        response = (ResponseInterestRateList) (getIntent().getExtras().get(INTEREST_PRODUCT));

        // The layout must be set before the response is handled, since formatInterestRateList
        // looks up listViewInterestRate in it.
        setContentView(R.layout.interest_rate_list_fragment_layout);
        onRequestInterestRateListComplete(response);

    }

    @Override
    public void onResume() {
        Log.d(TAG, "CardOperationsChangePaymentOptionFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.interest_rate_title), null);
        showActionBarItens(R.drawable.bci_logo_selector, null, true);
    }


    public void onRequestInterestRateListComplete(ResponseInterestRateList response) {

        // A null type marks a success response; a non-null type, like a null response, goes to the
        // error branch.
        if (response != null && response.getType() == null) {
            if (response.getIntRateLst() != null && response.getIntRateLst().size() != 0)
                formatInterestRateList(response);
            else {
                EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.no_interest_rate), getResources().getString(R.string.interest_rate_title), null);
            }
        } else {
            EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.no_interest_rate), getResources().getString(R.string.interest_rate_title), null);
            ErrorHandler.handlePrivateError(response, this);
        }
    }


    private void formatInterestRateList(ResponseInterestRateList response) {
        ListView rateList = (ListView) findViewById(R.id.listViewInterestRate);

        View headerView = getLayoutInflater().inflate(R.layout.interest_rate_header, null);

        // The header is added before the adapter is set, the order ListView requires on older
        // platform levels.
        rateList.addHeaderView(headerView);
        rateList.setAdapter(new InterestRateListAdapter(this,
                new ArrayList(response.getIntRateLst())));

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
