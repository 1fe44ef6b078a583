/*
 * Hosts the service payments fragment on phone, in the shared host layout under
 * service_payments_title.
 */
package mz.co.bci.banking.Private.ServicePayments;

import androidx.fragment.app.Fragment;

import mz.co.bci.R;
import mz.co.bci.banking.Private.FragmentHostActivity;

/**
 * Phone host of ServicePaymentsFragment, opened from the payments menu.
 */
public class ServicePaymentsActivity extends FragmentHostActivity {

	public ServicePaymentsActivity() {
		super(R.layout.fragment_host_activity_layout, R.string.service_payments_title);
	}

	@Override
	protected Fragment createFragment() {
		// Only used on first creation; after a rotation the restored fragment stays.
		return new ServicePaymentsFragment();
	}
}
