/*
 * Hosts the prepaid card charging fragment on phone, titled from prepaid_card_charging_title, in
 * the shared host layout.
 */
package mz.co.bci.banking.Private.PrepaidCard;

import androidx.fragment.app.Fragment;

import mz.co.bci.R;
import mz.co.bci.banking.Private.FragmentHostActivity;

/**
 * Phone host of PrepaidCardChargingFragment, opened from the prepaid card menu.
 */
public class PrepaidCardChargingActivity extends FragmentHostActivity {

	public PrepaidCardChargingActivity() {
		super(R.layout.fragment_host_activity_layout, R.string.prepaid_card_charging_title);
	}

	@Override
	protected Fragment createFragment() {
		// Only used on first creation; a recreated activity keeps its restored fragment.
		return new PrepaidCardChargingFragment();
	}
}
