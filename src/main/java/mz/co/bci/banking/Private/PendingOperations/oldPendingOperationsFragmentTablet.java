/*
 * Reuses the pending operations list but sets detailsScreen, whose class the detail intent
 * targets, before super.onCreate.
 */
package mz.co.bci.banking.Private.PendingOperations;

import android.os.Bundle;

public class oldPendingOperationsFragmentTablet extends PendingOperationsFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		detailsScreen = new PendingOperationHistoricDetailsFragmentTablet();
		super.onCreate(savedInstanceState);
	}
}
