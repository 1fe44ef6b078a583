package mz.co.bci.banking.Private.ServicePayments;

import androidx.fragment.app.Fragment;

import mz.co.bci.R;
import mz.co.bci.banking.Private.FragmentHostActivity;

/**
 * Phone host of TVPaymentsFragment, opened from the payments menu. The fragment has no view of its
 * own and binds the purchase button of this activity's layout.
 */
public class TVPaymentsActivity extends FragmentHostActivity {

	public TVPaymentsActivity() {
		super(R.layout.tv_payments_activity_layout, R.string.zap_payments_title);
	}

	@Override
	protected Fragment createFragment() {
		return new TVPaymentsFragment();
	}
}
