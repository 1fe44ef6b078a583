package mz.co.bci.banking.Private.ServicePayments;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.banking.Private.CommodityExchange.CommodityExchangeFragment;

/**
 * Phone host of CommodityExchangeFragment, opened from the payments menu.
 */
public class CommodityExchangeActivity extends SessionActivity {

	protected final String TAG = "CommodityExchangeActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "CommodityExchangeActivity onCreate");
		setContentView(R.layout.fragment_host_activity_layout);

		// The toolbar becomes the support action bar here, before the fragment resumes and sets
		// its own title on it.
		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.commodity_exchange_title), null);
		showActionBarItens(R.drawable.bci_logo_selector, null, true);

		// On recreation the fragment manager restores the fragment already in the frame.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new CommodityExchangeFragment())
					.commit();
		}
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
