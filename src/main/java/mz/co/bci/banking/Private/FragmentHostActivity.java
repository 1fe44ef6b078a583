package mz.co.bci.banking.Private;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;

/**
 * Phone host of one operation's fragment, opened from a menu: the toolbar with the operation's
 * title and the fragment in R.id.content_frame; Home closes it.
 */
public abstract class FragmentHostActivity extends SessionActivity {

	private final int layoutId;
	private final int titleId;

	protected FragmentHostActivity(int layoutId, int titleId) {
		this.layoutId = layoutId;
		this.titleId = titleId;
	}

	/** The fragment this activity hosts. */
	protected abstract Fragment createFragment();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(getClass().getSimpleName(), "onCreate");
		setContentView(layoutId);

		// The toolbar becomes the support action bar here, before the fragment resumes and sets
		// its own title on it.
		ActionBarTitle.setToolBarTitle(this, getResources().getString(titleId), null);
		showActionBarItens(R.drawable.bci_logo_selector, null, true);

		// On recreation the fragment manager restores the fragment already in the frame.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, createFragment())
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
