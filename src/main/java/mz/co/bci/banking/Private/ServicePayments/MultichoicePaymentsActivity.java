/*
 * Hosts the Multichoice payments fragment on phone, in the shared host layout under
 * multichoice_payments_title.
 */
package mz.co.bci.banking.Private.ServicePayments;

import androidx.fragment.app.Fragment;

import mz.co.bci.R;
import mz.co.bci.banking.Private.FragmentHostActivity;

/**
 * Phone host of MultichoicePaymentsFragment, opened from the payments menu.
 */
public class MultichoicePaymentsActivity extends FragmentHostActivity {

	public MultichoicePaymentsActivity() {
		super(R.layout.fragment_host_activity_layout, R.string.multichoice_payments_title);
	}

	@Override
	protected Fragment createFragment() {
		// Only used on first creation; after a rotation the restored fragment stays.
		return new MultichoicePaymentsFragment();
	}
}
