/*
 * Shows the customer's operations as a paged list, filtered by transaction type and a date range.
 * Each onResume binds the views and takes the transaction types from the PersistentData cache or
 * requests them; once they are available, the type spinner is built and, if the list has no
 * adapter yet, the first page is requested. Each operation response either creates the adapter or
 * appends to it, and stores the next pageKey, which loadData uses when the list scrolls to its
 * end. The search button resets pageKey and the adapter so the next response starts a fresh list.
 * Requests go through spiceManager, which is started in onCreate and stopped in onDestroy.
 */
package mz.co.bci.banking.Private.OperationsHistoric;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.EndlessAdapter;
import mz.co.bci.components.Adapters.GroupSpinnerAdapter;
import mz.co.bci.components.Object.Server;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.TransactionType;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationList;
import mz.co.bci.jsonparser.RequestObjects.RequestTransactionTypesList;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationList;
import mz.co.bci.jsonparser.Responseobjs.ResponseTransactionsTypesList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.DateFilterHelper;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.widget.EndlessListView;

/**
 * Lists the customer's operations, one server page at a time. Filters are the transaction type and
 * a start and end date; the next page is requested through pageKey when the list scrolls to its
 * end. On phone the rows themselves (EndlessAdapter) open OperationHistoricDetailsFragment and the
 * operation proof.
 */
public class OperationsHistoricFragment extends Fragment implements EndlessListView.EndlessListener {
	protected final String TAG = "OperHistFragment";
	/**
	 * Requests can only run between the start in onCreate and the stop in onDestroy; the same
	 * manager is also handed to EndlessAdapter.
	 */
	protected SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	/**
	 * While null, the next operation response is treated as a first page and gets a new adapter;
	 * the search button sets it back to null.
	 */
	protected EndlessAdapter listviewAdapter;
	/**
	 * Kept across onCreateView calls, so a view from an earlier creation can still be attached to
	 * its old parent.
	 */
	private View fragmentView;
	private EndlessListView listview;
	private LinearLayout filtersMainLayout;
	private View noTransactionsView;

	// Transaction type chooser
	private Spinner spinnerFilterType;

	// Request parameters
	private final DateFilterHelper dateFilter = new DateFilterHelper();
	/**
	 * Null asks for operations of every transaction type.
	 */
	private String requestTrxCode = null;
	/**
	 * Next page key from the last response. Null means a first-page request when passed on, and
	 * tells loadData there is nothing more to load.
	 */
	private String pageKey = null;

	// Response
	protected ArrayList<TransactionType> trxList;

	/**
	 * Runs on every onResume. The list is only requested while the list view has no adapter, so
	 * resuming does not reload pages already shown.
	 */
	private void onActivityCrtd() {
		ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources().getString(R.string.side_menu_section1_7), null);
		// The same title is also stored in a shared static field.
		ActivitiesWorkFlow.fragmentTitle = getString(R.string.side_menu_section1_7);

		filtersMainLayout = (LinearLayout) fragmentView.findViewById(R.id.filtersMainLayout);
		noTransactionsView = fragmentView.findViewById(R.id.noTransactionsView);

		listview = (EndlessListView) fragmentView.findViewById(R.id.listViewOperationsHistoric);
		// The list calls loadData on this fragment when it is scrolled to its end.
		listview.setListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Does nothing here; only a subclass gives row taps a meaning.
				onOperationClick(position);
			}
		});

		// The pickers are only read when a request is built, through getRequestStartDate and
		// getRequestEndDate.
		dateFilter.formatDatePickers(fragmentView, getParentFragmentManager());
		formatSearchButton();

		// The transaction types come from the cache filled by an earlier request, or are asked for.
		Server server = PersistentData.getSingleton().getServer();
		// Both the server and its types list must be present to skip the request.
		if (server != null && server.getResponseTransactionsTypesList() != null) {
			onTransactionTypesAvailable(server.getResponseTransactionsTypesList());
		} else {
			getTransactionTypesList();
		}
	}

	/*
	 * Lifecycle methods
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "OperationsHistoricFragment onCreate");
		// Must come before addListenerIfPending and any execute.
		spiceManager.start(getActivity());
		// Reattaches listeners to requests still in flight when the fragment is created again.
		spiceManager.addListenerIfPending(ResponseOperationList.class, null, new OperationListSpiceRequestListener());
		spiceManager.addListenerIfPending(ResponseTransactionsTypesList.class, null, new TransactionsTypesListSpiceRequestListener());
		// Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "OperationsHistoricFragment onCreateView");
		if (fragmentView != null) {
			// The earlier view is detached from its old parent before a new one is inflated.
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null)
				parent.removeView(fragmentView);
		}
		try {
			fragmentView = inflater.inflate(R.layout.operations_historic_fragment_layout, container, false);
		} catch (InflateException e) {
			Log.e(TAG, "Could not inflate the operations historic layout", e);
			// Rethrown after logging, so a layout failure still ends view creation.
			throw e;
		}

		return fragmentView != null ? fragmentView : null;
	}

	@Override
	public void onResume() {
		super.onResume();
		onActivityCrtd();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "OperationsHistoricFragment onPrepareOptionsMenu");
		// The filters item is shown and the new-message item hidden; both items must be in the
		// menu, since findItem's result is used directly.
		MenuItem item = menu.findItem(R.id.menu_action_filters);
		item.setVisible(true);

		MenuItem item1 = menu.findItem(R.id.menu_action_new_message);
		item1.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_action_filters) {
			// isShown is also false when an ancestor is hidden, in which case the panel is made
			// visible.
			if (filtersMainLayout.isShown())
				filtersMainLayout.setVisibility(View.GONE);
			else
				filtersMainLayout.setVisibility(View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		if (spiceManager.isStarted()) {
			// Only called when the manager was started.
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

	/**
	 * A tap on a row outside its own tap targets. On phone the row handles its taps itself, so this
	 * does nothing; the tablet screen overrides it.
	 */
	protected void onOperationClick(int position) {
	}

	/**
	 * The first entry asks for every type; the others follow the order of the transaction types
	 * list, so position - 1 indexes trxList.
	 */
	private void formatTypeChooser() {
		TextView labelType = (TextView) fragmentView.findViewById(R.id.textViewGroupLabel);
		labelType.setText(getResources().getString(R.string.pending_operations_type));

		spinnerFilterType = (Spinner) fragmentView.findViewById(R.id.spinnerFilterGroup);

		// One extra slot for the all-types entry; with 3 types the array holds 4 names and
		// values[0] is the all-types label.
		String[] values = new String[trxList.size() + 1];
		values[0] = getResources().getString(R.string.operations_historic_all_types);
		for (int i = 0; i < trxList.size(); i++) {
			values[i + 1] = trxList.get(i).getName();
		}
		GroupSpinnerAdapter typeSpinnerAdapter = new GroupSpinnerAdapter(getActivity(), R.layout.row_spinner_group_chooser, values);
		spinnerFilterType.setAdapter(typeSpinnerAdapter);

		// Keeps the type chosen before a resume.
		int selected = 0;
		// The loop does not stop at a match, so if two types share a code the last one is
		// selected. A code matching trxList index 2 selects position 3.
		for (int i = 0; requestTrxCode != null && i < trxList.size(); i++) {
			if (requestTrxCode.equals(trxList.get(i).getTrxCode()))
				selected = i + 1;
		}
		// If the listener later fires for this restored position, it maps back to the same code.
		spinnerFilterType.setSelection(selected);

		spinnerFilterType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only records the filter; nothing is requested until the search button is
				// pressed.
				requestTrxCode = position == 0 ? null : trxList.get(position - 1).getTrxCode();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void formatSearchButton() {
		Button searchButton = (Button) fragmentView.findViewById(R.id.buttonSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new search starts from the first page with a fresh adapter.
				pageKey = null;
				// The old adapter is cleared and dropped, so the first response of the new search
				// builds a new adapter instead of appending.
				if (listviewAdapter != null) {
					listviewAdapter.clear();
				}
				listviewAdapter = null;
				getOperationList(null);

				// The filter panel closes once the search is sent.
				filtersMainLayout.setVisibility(View.GONE);
			}
		});
	}

	/*
	 * Implement EndlessListener interface
	 */
	@Override
	public void loadData() {
		Log.d(TAG, "LoadData");
		// With no pageKey the last page was reached or no page has arrived yet, so nothing is
		// requested.
		if (pageKey != null) {
			// The loading row is shown while the next page is fetched.
			listview.setLoadingView(R.layout.loading_layout);
			getOperationList(pageKey);
		}
	}

	/*
	 * Get Transaction Types List
	 */
	private final class TransactionsTypesListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseTransactionsTypesList> {
		@Override
		public void onRequestSuccess(ResponseTransactionsTypesList responseTransactionsTypesList) {
			onRequestTransactionsTypesListComplete(responseTransactionsTypesList);
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			// Failures are handed on with a null response and the exception.
			ErrorHandler.handlePrivateError(null, OperationsHistoricFragment.this.getActivity(), exception);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			// Progress goes to the shared loading handler, which is given this fragment.
			LoadingFragmentHandler.handleProgress(progress, OperationsHistoricFragment.this);
		}
	}

	private void getTransactionTypesList() {
		Class<ResponseTransactionsTypesList> responseClass = ResponseTransactionsTypesList.class;
		RequestTransactionTypesList requestTransactionsTypesList = new RequestTransactionTypesList();
		BasePostSpiceRequest<ResponseTransactionsTypesList> req = new BasePostSpiceRequest<ResponseTransactionsTypesList>(responseClass, requestTransactionsTypesList, getParentFragmentManager(), "json/pub/gen/trx/lst");
		// With no retry policy, a failed request is not retried.
		req.setRetryPolicy(null);
		spiceManager.execute(req, new TransactionsTypesListSpiceRequestListener());
	}

	public void onRequestTransactionsTypesListComplete(ResponseTransactionsTypesList responseTransactionsTypesList) {
		// The types are cached in PersistentData so later screens skip this request.
		if (responseTransactionsTypesList != null && responseTransactionsTypesList.getType() == null) {
			// A new Server holding only this list replaces whatever server was stored.
			Server server = new Server(responseTransactionsTypesList);
			PersistentData.getSingleton().setServer(server);
			onTransactionTypesAvailable(responseTransactionsTypesList);
		} else {
			ErrorHandler.handlePrivateError(responseTransactionsTypesList, getActivity());
		}
	}

	private void onTransactionTypesAvailable(ResponseTransactionsTypesList responseTransactionsTypesList) {
		// Copied from the response; a null list gives an empty one, so the spinner then offers
		// only the all-types entry.
		trxList = responseTransactionsTypesList.getTrxList() != null
				? new ArrayList<TransactionType>(responseTransactionsTypesList.getTrxList())
				: new ArrayList<TransactionType>();
		formatTypeChooser();

		// This check stops a resume from reloading: once an adapter is set, the pages already
		// shown are kept.
		if (listview.getAdapter() == null)
			getOperationList(pageKey);
	}

	/*
	 * Get Operation List
	 */
	private final class OperationListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationList> {
		@Override
		public void onRequestSuccess(ResponseOperationList responseOperationList) {
			onRequestOperationListComplete(responseOperationList);
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			ErrorHandler.handlePrivateError(null, OperationsHistoricFragment.this.getActivity(), exception);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, OperationsHistoricFragment.this);
		}
	}

	/**
	 * A null pageKeyString asks for the first page.
	 */
	private void getOperationList(String pageKeyString) {
		Class<ResponseOperationList> responseClass = ResponseOperationList.class;
		// Only the transaction type and the dates are filtered on; no group or account is sent.
		RequestOperationList requestOperationList = new RequestOperationList(pageKeyString, dateFilter.getRequestStartDate(), dateFilter.getRequestEndDate(), null, requestTrxCode, null);
		// Goes to the private customer operations path, built with the parent fragment manager.
		BasePostSpiceRequest<ResponseOperationList> req = new BasePostSpiceRequest<ResponseOperationList>(responseClass, requestOperationList, getParentFragmentManager(), "json/priv/cust/oplst");
		req.setRetryPolicy(null);
		spiceManager.execute(req, new OperationListSpiceRequestListener());
	}

	public void onRequestOperationListComplete(ResponseOperationList operList) {
		// A response counts as a success only when it is non-null and has no type.
		if (operList != null && operList.getType() == null) {
			// Rows are shown if this page has operations or earlier pages are already listed. For
			// example, an empty third page after two full ones still takes this branch and appends
			// nothing, while an empty first page shows the empty view.
			if ((operList.getOperLst() != null && !operList.getOperLst().isEmpty())
					|| (listviewAdapter != null && listviewAdapter.getCount() > 0)) {
				EmptyViewHelper.hideEmptyView(noTransactionsView, listview);

				// A null key from the server ends paging.
				pageKey = operList.getPageKey();

				// The adapter takes a list of Object, so the operations are copied into one; a
				// null list becomes empty.
				ArrayList<Object> operations = operList.getOperLst() != null
						? new ArrayList<Object>(operList.getOperLst()) : new ArrayList<Object>();
				// The first page gets a new adapter; later pages are appended to it.
				if (listviewAdapter == null) {
					listviewAdapter = new EndlessAdapter(getActivity(), operations, getParentFragmentManager(), trxList, spiceManager);
					listview.setAdapter(listviewAdapter);
				} else {
					// Later pages are appended through the list view, which passes them to the
					// current adapter.
					listview.addNewData(operations);
				}
			} else {
				// Clearing the key stops loadData from asking for more after an empty result.
				pageKey = null;
				EmptyViewHelper.showEmptyView(listview, noTransactionsView, getActivity().getResources().getString(R.string.operations_historic_no_transactions));
			}
		} else {
			// Error responses, including null ones, go to ErrorHandler.
			ErrorHandler.handlePrivateError(operList, getActivity());
		}
	}

}
