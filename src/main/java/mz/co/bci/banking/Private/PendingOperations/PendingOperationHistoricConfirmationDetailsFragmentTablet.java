/*
 * A tablet form of the historic confirmation details screen that changes only the layout it uses.
 */
package mz.co.bci.banking.Private.PendingOperations;

import android.os.Bundle;

import mz.co.bci.R;
import mz.co.bci.banking.Private.OperationsHistoric.OperationHistoricConfirmationDetailsFragment;

public class PendingOperationHistoricConfirmationDetailsFragmentTablet extends OperationHistoricConfirmationDetailsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Set before super.onCreate so the layout is in place when the parent's onCreate runs.
        setContentView(R.layout.pending_operation_historic_confirmation_details_fragment_layout);
        super.onCreate(savedInstanceState);
    }
}
