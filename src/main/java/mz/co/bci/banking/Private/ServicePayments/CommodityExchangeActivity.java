/*
 * Hosts the commodity exchange fragment, taken from the CommodityExchange package, on phone in the
 * shared host layout under commodity_exchange_title.
 */
package mz.co.bci.banking.Private.ServicePayments;

import androidx.fragment.app.Fragment;

import mz.co.bci.R;
import mz.co.bci.banking.Private.CommodityExchange.CommodityExchangeFragment;
import mz.co.bci.banking.Private.FragmentHostActivity;

/**
 * Phone host of CommodityExchangeFragment, opened from the payments menu.
 */
public class CommodityExchangeActivity extends FragmentHostActivity {

	public CommodityExchangeActivity() {
		super(R.layout.fragment_host_activity_layout, R.string.commodity_exchange_title);
	}

	@Override
	protected Fragment createFragment() {
		// Only used on first creation; after a rotation the restored fragment stays.
		return new CommodityExchangeFragment();
	}
}
