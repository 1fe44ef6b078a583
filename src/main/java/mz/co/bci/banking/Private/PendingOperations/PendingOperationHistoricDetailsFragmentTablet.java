/*
 * A tablet form of the historic details screen that sets its own layout and two child screens, a
 * tablet confirmation fragment and a tablet authorizations fragment, before the parent's onCreate
 * runs.
 */
package mz.co.bci.banking.Private.PendingOperations;

import android.os.Bundle;

import mz.co.bci.R;
import mz.co.bci.banking.Private.OperationsHistoric.OperationHistoricDetailsFragment;
import mz.co.bci.banking.Private.OperationsHistoric.OperationsHistoricDetailsAuthorizationsFragmentTablet;

public class PendingOperationHistoricDetailsFragmentTablet extends OperationHistoricDetailsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState){
        layout_2 = R.layout.pending_operation_historic_details_fragment_layout;

        confirmScreen = new PendingOperationHistoricConfirmationDetailsFragmentTablet();
        authorizationsScreen = new OperationsHistoricDetailsAuthorizationsFragmentTablet();

        // Called last so the parent's onCreate sees the layout and both screens assigned above.
        super.onCreate(savedInstanceState);
    }
}
