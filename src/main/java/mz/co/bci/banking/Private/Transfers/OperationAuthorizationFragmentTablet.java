/*
 * Shows a list of operation authorizers in a dialog without a title. The list passed to the
 * constructor goes to an OperationAuthorizationsAdapter each time the view is created. The no-arg
 * constructor, which the system uses to recreate a fragment, starts with an empty list.
 */
package mz.co.bci.banking.Private.Transfers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.OperationAuthorizationsAdapter;
import mz.co.bci.jsonparser.Objects.OperationDetailAuthorizers;

public class OperationAuthorizationFragmentTablet extends DialogFragment {

	protected final String TAG = "OperationHistoricDetailsFragment";

	private View sv;
	private FragmentActivity fa;
	private ListView listview;
	private List<OperationDetailAuthorizers> authorizers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "OperationHistoricDetailsFragment onCreateView");

		fa = getActivity();

		// Detaches the view kept from an earlier onCreateView from its parent before a new one is
		// inflated.
		if(sv != null){
			ViewGroup parent = (ViewGroup) sv.getParent();
			if (parent != null)
				parent.removeView(sv);
		}
		sv = inflater.inflate(R.layout.operations_historic_details_authorizations_fragment_layout, container, false);
		// Requested before the view is returned, since a window feature must be set before the
		// window's content is added.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		listview = (ListView) sv.findViewById(R.id.listViewAuthorizations);

		listview.setAdapter(new OperationAuthorizationsAdapter(getActivity(), authorizers));

		return sv;
	}



	public OperationAuthorizationFragmentTablet() {
		this.authorizers = new ArrayList<OperationDetailAuthorizers>();
	}

	public OperationAuthorizationFragmentTablet(List<OperationDetailAuthorizers> auth) {
		// Keeps the given list object itself, so the adapter shows that same list.
		this.authorizers = auth;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home finishes the host activity, not just this dialog.
			fa.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
