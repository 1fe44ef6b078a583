/*
 * Shows, as an activity, the list of authorizations for one past operation. The list, the
 * transaction type and the operation number come from the launching Intent's extras, under keys
 * defined in ActivitiesWorkFlow. The type and number form the toolbar subtitle, and the list is
 * handed to OperationAuthorizationsAdapter for the ListView. The home button finishes the
 * activity.
 */
package mz.co.bci.banking.Private.OperationsHistoric;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.OperationAuthorizationsAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;

public class OperationsHistoricDetailsAuthorizationsFragment extends SessionActivity {

    protected final String TAG = "OperationsHistoricDetailsAuthorizationsFragment";
    private ListView listview;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "OperationsHistoricFragment onCreate");

        setContentView(R.layout.operations_historic_details_authorizations_fragment_layout);
        Intent intent = getIntent();
        // The caller must put a Serializable List under this key, and the cast to a raw List is
        // unchecked.
        List operationsDetails = (List)
                intent.getSerializableExtra(ActivitiesWorkFlow.OPERATIONS_DETAILS_AUTH_TAG);
        String transactionType = intent.getStringExtra(ActivitiesWorkFlow.TRANSACTION_TYPE_TAG);
        String operationNumber = intent.getStringExtra(ActivitiesWorkFlow.OPERATIONS_DETAILS_NUMBER_TAG);

        // If either string extra is missing, the concatenation shows the text "null" in its place
        // in the subtitle.
        ActionBarTitle.setToolBarTitle(this,
                getResources().getString(R.string.operation_historic_details_authorizations_list),
                transactionType + " " + operationNumber);

        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        listview = (ListView) findViewById(R.id.listViewAuthorizations);
        OperationAuthorizationsAdapter adapter = new OperationAuthorizationsAdapter(this, operationsDetails);
        listview.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onResume and onDestroy only call the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
