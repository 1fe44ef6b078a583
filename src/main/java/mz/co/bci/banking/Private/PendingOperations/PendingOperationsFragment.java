/*
 * Shows a paged list of operations in a pending ("P") or history ("H") group, with start-date,
 * end-date and group filters, and opens a detail screen for a tapped row. Each time the fragment
 * resumes, it wires the views and reads the cached transaction types from PersistentData. If that
 * read fails, it requests the types first, and their callback loads the first page. All requests
 * go through one SpiceManager that runs from onCreate to onDestroy, and each reply reaches an
 * onRequest...Complete method through a listener inner class. pageKey is the paging cursor shared
 * by the search button, the filters, loadData and the list reply.
 */
package mz.co.bci.banking.Private.PendingOperations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.OperationsHistoric.OperationHistoricDetailsFragment;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.GroupSpinnerAdapter;
import mz.co.bci.components.Adapters.PendingOperationsEndlessAdapter;
import mz.co.bci.components.Object.Server;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.PendingOperation;
import mz.co.bci.jsonparser.Objects.TransactionType;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestPendingOperationsList;
import mz.co.bci.jsonparser.RequestObjects.RequestTransactionTypesList;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponsePendingOperationsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseTransactionsTypesList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.widget.EndlessListView;

import net.simonvt.datepicker.DatePickerDialogFragment;

public class PendingOperationsFragment extends Fragment implements DatePickerDialogFragment.OnDatePickerClickInterface, EndlessListView.EndlessListener {
	protected final String TAG = "PdingOpFrag";
	/**
	 * Started in onCreate and stopped in onDestroy, and used for all three request kinds, so
	 * requests only run while the fragment exists.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	private PendingOperationsEndlessAdapter listviewAdapter;
	/**
	 * Holds the rows shown, in adapter order, so a clicked position maps to its operation. null
	 * means the next list reply builds a new adapter instead of appending.
	 */
	private List<PendingOperation> operList;
	/**
	 * Only its runtime class is used, as the Intent target in onRequestOperationDetailComplete. A
	 * subclass replaces it before super.onCreate.
	 */
	protected SessionActivity detailsScreen = new OperationHistoricDetailsFragment();
	private View fragmentView;
	private EndlessListView listview;
	private LinearLayout filtersMainLayout;
	
	// Group Chooser
	private Spinner spinnerFilterGroup;
	
	// DatePickers
	private Button buttonSelectedStartDate;
	private Button buttonSelectedEndDate;
	
	// Start Date
	private int mYearStart;
	/**
	 * Picker state, with the month zero-based as in Calendar.MONTH. formatDatePickers resets these
	 * to today while no date filter is set.
	 */
	private int mMonthStart;
	private int mDayStart;
	
	// End Date
	private int mYearEnd;
	private int mMonthEnd;
	private int mDayEnd;
	

	// Request parameters 
	private String requestStartDate = null;
	private String requestEndDate = null;
	/**
	 * "P" selects the pending group and "H" the history group. It is sent with every list request,
	 * and "P" also flags the detail intent as pending.
	 */
	private String requestOperType = "P";
	/**
	 * null asks for the first page and also stops loadData from asking for more. It is reset
	 * whenever a filter changes or a search starts.
	 */
	private String pageKey = null;
	
	// Response
	private ArrayList<TransactionType> trxList;
	private View noTransactionsView;
	private ResponseTransactionsTypesList responseTransactionsTypesList;
	private String logId;
	
	/**
	 * Spinner positions, which must match the order of the values array in formatGroupChooser.
	 */
	private static final int PENDING = 0;
	private static final int HISTORY = 1;
	
	/**
	 * Runs on every resume, and looks views up through the activity, so the fragment layout must
	 * already be attached to it.
	 */
	private void onActivityCrtd() {
		ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity)getActivity(), getResources().getString(R.string.pending_operations_title), null);
		RelativeLayout grpChooserLayout = (RelativeLayout)getActivity().findViewById(R.id.filterGroupLayout);
		grpChooserLayout.setVisibility(View.VISIBLE);
		
		filtersMainLayout = (LinearLayout)getActivity().findViewById(R.id.filtersMainLayout);
		
		listview = (EndlessListView)getActivity().findViewById(R.id.listViewPendingOperations);
		listview.setListener(this);
		
		// Any exception while reading the cached types or setting up the chooser and search button
		// falls to the catch. The types callback then loads the first page.
		try{
			// Gets the transaction types from server
			responseTransactionsTypesList = PersistentData.getSingleton().getServer().getResponseTransactionsTypesList();
			formatGroupChooser();
			formatSearchButton();
			
			// Loads only while no adapter is set, so coming back to a list already shown keeps its
			// rows and paging instead of reloading.
			if(listview.getAdapter() == null)
				getPendingOperationList(pageKey, requestStartDate, requestEndDate);
		}
		catch(Exception e){  // Transaction types not available yet, request them
			getTransactionTypesList();
		}
		
		noTransactionsView = getActivity().findViewById(R.id.noTransactionsView);
		
		// Runs after the try, so the filters are wired even when the types had to be requested. On
		// the success path, the chooser and search button are set up again, which only replaces
		// their adapter and listeners.
		formatItemFilters();
	}
	
	/*
	 * Lifecycle methods 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "OperationsHistoricFragment onCreate");
		// Started before addListenerIfPending, which attaches a listener to a request of that
		// response type still running in the service, so its reply is not lost.
		spiceManager.start(getActivity());
		spiceManager.addListenerIfPending(ResponsePendingOperationsList.class, null, new PendingOperationListSpiceRequestListener());
		spiceManager.addListenerIfPending(ResponseTransactionsTypesList.class, null, new TransactionsTypesListSpiceRequestListener());
		// Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "OperationsHistoricFragment onCreateView");
		
		// The view is kept in a field, so it is detached from its old parent before a new one is
		// inflated.
		if(fragmentView != null) {
	        ViewGroup parent = (ViewGroup) fragmentView.getParent();
	        if(parent != null)
	            parent.removeView(fragmentView);
	    }
	    try {
	    	fragmentView = inflater.inflate(R.layout.pending_operations_fragment_layout, container, false);
	    } catch (InflateException e) {
	    	Log.e(TAG, "Could not inflate the pending operations layout", e);
	    	// Rethrown after logging, so the fragment fails instead of showing without a view.
	    	throw e;
	    }
	    
		return fragmentView != null ? fragmentView : null;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		onActivityCrtd();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "OperationsHistoricFragment onPrepareOptionsMenu");
		// The host menu must contain both items, since findItem returns null for a missing id.
		MenuItem item = menu.findItem(R.id.menu_action_filters);
		item.setVisible(true);
		
		MenuItem item1 = menu.findItem(R.id.menu_action_new_message);
		item1.setVisible(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_action_filters){
			// The filters item toggles the filter panel.
			if(filtersMainLayout.isShown())
				filtersMainLayout.setVisibility(View.GONE);
			else
				filtersMainLayout.setVisibility(View.VISIBLE);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	
	/*
	 * Filters Formatting
	 */
	private void formatItemFilters(){
		formatDatePickers();
		formatGroupChooser();
		formatSearchButton();
	}
	
	
	/**
	 * Also called from onActivityResult after the dates are cleared, to reset labels and picker
	 * defaults. Both date rows use the same child ids inside different container layouts.
	 */
	private void formatDatePickers() {
		// START DATE PICKER
		LinearLayout startDatePickerLayout = (LinearLayout)getActivity().findViewById(R.id.filterStartDateLayout);
		// Label, value and tapbox
		TextView labelFrom = (TextView) startDatePickerLayout.findViewById(R.id.textViewLabel);
		labelFrom.setText(getResources().getString(R.string.account_statements_start_date));
		
		buttonSelectedStartDate = (Button) startDatePickerLayout.findViewById(R.id.buttonSelectedDate);
		buttonSelectedStartDate.setText(getResources().getString(R.string.no_date_defined));
		
		
		// The stored value uses the format set in onDatePickerClick, so its first ten characters
		// are the yyyy-MM-dd part.
		buttonSelectedStartDate.setText(requestStartDate != null ? requestStartDate.substring(0, 10) : getResources().getString(R.string.no_date_defined));	
		buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageKey = null;
				// The dialog opens on the last picked date, or on today. The tag comes back to
				// onDatePickerClick to tell which picker was confirmed.
				DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment(getActivity(), mDateSetListenerStartDate, mYearStart, mMonthStart, mDayStart, PendingOperationsFragment.this, "fragmentStartDate");
				datePickerDialogFragment.show(getParentFragmentManager(), "fragmentStartDate");
				Log.d(TAG, "Opening datePickerStartDate");
				
			}
		});
		
		Button imageButtonRemove = (Button) startDatePickerLayout
				.findViewById(R.id.imageButtonRemove);
		imageButtonRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the filter only if one is set, puts the thin font back for the empty
				// label, and resets pageKey so the next search starts at page one.
				if (requestStartDate != null) {
					requestStartDate = null;
					buttonSelectedStartDate.setText(getResources().getString(
							R.string.no_date_defined));
					Typeface type = Typeface.createFromAsset(getActivity()
							.getAssets(), "fonts/Roboto-Thin.ttf");
					buttonSelectedStartDate.setTypeface(type);
					pageKey = null;
				}
			}
		});

		
		// END DATE PICKER
		LinearLayout endDatePickerLayout = (LinearLayout)getActivity().findViewById(R.id.filterEndDateLayout);
		// Label, value and tapbox
		TextView labelTo = (TextView) endDatePickerLayout.findViewById(R.id.textViewLabel);
		labelTo.setText(getResources().getString(R.string.account_statements_end_date));
		
		buttonSelectedEndDate = (Button) endDatePickerLayout.findViewById(R.id.buttonSelectedDate);
		buttonSelectedEndDate.setText(requestEndDate != null ? requestEndDate.substring(0, 10) : getResources().getString(R.string.no_date_defined));
		buttonSelectedEndDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageKey = null;
				DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment(getActivity(), mDateSetListenerEndDate, mYearEnd, mMonthEnd, mDayEnd, PendingOperationsFragment.this, "fragmentEndDate");
				datePickerDialogFragment.show(getParentFragmentManager(), "fragmentEndDate");
				Log.d(TAG, "Opening datePickerTo");
			}

		});

		Button imageButtonRemoveEnd = (Button) endDatePickerLayout
				.findViewById(R.id.imageButtonRemove);
		imageButtonRemoveEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (requestEndDate != null) {
					requestEndDate = null;
					buttonSelectedEndDate.setText(getResources().getString(
							R.string.no_date_defined));
					Typeface type = Typeface.createFromAsset(getActivity()
							.getAssets(), "fonts/Roboto-Thin.ttf");
					buttonSelectedEndDate.setTypeface(type);
					pageKey = null;
				}
			}
		});
		
		// Defaults are reset only while no date is set, so a chosen date reopens on itself in the
		// picker.
		final Calendar cal = Calendar.getInstance();
		if (requestStartDate == null) {
			mYearStart = cal.get(Calendar.YEAR);
			mMonthStart = cal.get(Calendar.MONTH);
			mDayStart = cal.get(Calendar.DAY_OF_MONTH);
		}
		
		if (requestEndDate == null) {
			mYearEnd = cal.get(Calendar.YEAR);
			mMonthEnd = cal.get(Calendar.MONTH);
			mDayEnd = cal.get(Calendar.DAY_OF_MONTH);
		}
	}
	/**
	 * Only records the picked parts, and onDatePickerClick later reads them to build
	 * requestStartDate. The log adds 1 to the zero-based month: March arrives as 2 and logs as 3.
	 */
	private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate =	new DatePickerDialogFragment.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int yearStart, int monthOfYearStart, int dayOfMonthStart) {
			
			mYearStart = yearStart;
			mMonthStart = monthOfYearStart;
			mDayStart = dayOfMonthStart;
			
			Log.d(TAG, "Selected start date: " + yearStart + "-" + (monthOfYearStart + 1) + "-" + dayOfMonthStart);
	}};
	
	/**
	 * Same as the start listener, feeding the fields that onDatePickerClick reads for
	 * requestEndDate.
	 */
	private DatePickerDialogFragment.OnDateSetListener mDateSetListenerEndDate =	new DatePickerDialogFragment.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
			
			mYearEnd = yearEnd;
			mMonthEnd = monthOfYearEnd;
			mDayEnd = dayOfMonthEnd;
			
			Log.d(TAG, "Selected end date: " + yearEnd + "-" + (monthOfYearEnd + 1) + "-" + dayOfMonthEnd);
	}};
	
	private void formatGroupChooser() {
		// Group Chooser	
		spinnerFilterGroup = (Spinner) getActivity().findViewById(R.id.spinnerFilterGroup);
		
		String[] values = new String[] {getResources().getString(R.string.pending_operations_pending), getResources().getString(R.string.pending_operations_history)};
		GroupSpinnerAdapter groupSpinnerAdapter = new GroupSpinnerAdapter(getActivity(), R.layout.row_spinner_group_chooser, values);
		spinnerFilterGroup.setAdapter(groupSpinnerAdapter);
		// Restores the spinner from requestOperType so the group survives the repeated setup on
		// resume. Any value other than "H" shows Pending.
		spinnerFilterGroup.setSelection("H".equals(requestOperType) ? HISTORY : PENDING);
		spinnerFilterGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Only changes the group for the next request; nothing is loaded until the search
			// button is pressed.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position == PENDING){
					requestOperType = "P";
				}
				else if(position == HISTORY){
					requestOperType = "H";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private void formatSearchButton(){
		Button searchButton = (Button)getActivity().findViewById(R.id.buttonSearch);
		searchButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Resetting pageKey, operList and the adapter makes the reply build a fresh
				// adapter from page one instead of appending to the old rows.
				pageKey = null;
				operList = null;
				if(listviewAdapter != null){
					listviewAdapter.clear();
				}
				getPendingOperationList(null, requestStartDate, requestEndDate);
				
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
		// Called by EndlessListView when more rows are wanted. A null pageKey means no page is
		// loaded yet or the last reply had no next key, so nothing is requested.
		if(pageKey != null){
			listview.setLoadingView(R.layout.loading_layout);
			
			getPendingOperationList(pageKey, requestStartDate, requestEndDate);
		}
	}
	
	/*
	 * Datepickers Listener
	 */
	@Override
	public void onDatePickerClick(String fragmentTag) {
		Log.d(TAG, "DatePicker Click");
		// Builds the request timestamp from the stored picker fields. The Calendar keeps the
		// current time of day and default zone, and Z writes the zone offset, such as +0200.
		if(fragmentTag.equals("fragmentStartDate")){
			Calendar c = Calendar.getInstance();
	    	c.set(Calendar.YEAR, mYearStart);
	    	c.set(Calendar.MONTH, mMonthStart);
	    	c.set(Calendar.DAY_OF_MONTH, mDayStart);
	    	
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    		requestStartDate = sdf.format(c.getTime());
	    	
	    	buttonSelectedStartDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		}
		if(fragmentTag.equals("fragmentEndDate")){
			Calendar c = Calendar.getInstance();
	    	c.set(Calendar.YEAR, mYearEnd);
	    	c.set(Calendar.MONTH, mMonthEnd);
	    	c.set(Calendar.DAY_OF_MONTH, mDayEnd);
	    	
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    		requestEndDate = sdf.format(c.getTime());
	    	
	    	buttonSelectedEndDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "ActivityRESULT");
		// The detail screen is started with request code 0. An OK result clears both dates and the
		// cursor but keeps the group, then reloads page one.
		if(resultCode == Activity.RESULT_OK){
			requestStartDate = null;
			requestEndDate = null;
			pageKey = null;
			operList = null;
			// Refreshes the date labels and resets the picker defaults to today, since both dates
			// are now null.
			formatDatePickers();

			getPendingOperationList(pageKey, requestStartDate, requestEndDate);
		}
	}

	
	/*
	 * Get Transaction Types List
	 */
	private final  class TransactionsTypesListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseTransactionsTypesList>{
		/**
		 * Callbacks for the transaction types request: failures go to ErrorHandler, and progress
		 * updates drive the loading UI.
		 */
		@Override
		public void onRequestSuccess(ResponseTransactionsTypesList responseTransactionsTypesList) {
			onRequestTransactionsTypesListComplete(responseTransactionsTypesList);
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			ErrorHandler.handlePrivateError(null,PendingOperationsFragment.this.getActivity(), exception);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, PendingOperationsFragment.this);
			
		}

	}
	
	private void getTransactionTypesList() {
		
		Class<ResponseTransactionsTypesList> responseClass = ResponseTransactionsTypesList.class;
		RequestTransactionTypesList requestTransactionsTypesList = new RequestTransactionTypesList();
		BasePostSpiceRequest<ResponseTransactionsTypesList> req = new BasePostSpiceRequest<ResponseTransactionsTypesList>(responseClass, requestTransactionsTypesList, getParentFragmentManager(), "json/pub/gen/trx/lst");
		req.setRetryPolicy(null);
		spiceManager.execute(req,new TransactionsTypesListSpiceRequestListener());		
	}
	
	/**
	 * A null getType() marks success; any other reply is handed whole to ErrorHandler. On success,
	 * the types are cached in PersistentData through a new Server, so later resumes skip this
	 * request.
	 */
	public void onRequestTransactionsTypesListComplete(ResponseTransactionsTypesList responseTransactionsTypesList) {
		if(responseTransactionsTypesList != null && responseTransactionsTypesList.getType() == null){
			Server server = new Server(responseTransactionsTypesList);
			PersistentData.getSingleton().setServer(server);
			
			this.responseTransactionsTypesList = responseTransactionsTypesList;
			
			// Same guard as in onActivityCrtd: page one is loaded only if no list is shown yet.
			if(listview.getAdapter() == null)
				getPendingOperationList(pageKey, requestStartDate, requestEndDate);
		}
		else {
			ErrorHandler.handlePrivateError(responseTransactionsTypesList, getActivity());
		}
	}
	
	/*
	 * Get Pending Operation List
	 */
	private final  class PendingOperationListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponsePendingOperationsList>{
		/**
		 * Callbacks for the list request; onRequestOperationListComplete handles both the first
		 * and the later pages.
		 */
		@Override
		public void onRequestSuccess(ResponsePendingOperationsList responseAccountsList) {
			onRequestOperationListComplete(responseAccountsList);
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			ErrorHandler.handlePrivateError(null,PendingOperationsFragment.this.getActivity(), exception);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, PendingOperationsFragment.this);
			
		}

	}
		
	/**
	 * Takes the page key and dates as arguments but always uses the group from requestOperType.
	 * Search passes null so that page one is fetched.
	 */
	private void getPendingOperationList(String pageKeyString, String startDateString, String endDateString) {
		
		Class<ResponsePendingOperationsList> responseClass = ResponsePendingOperationsList.class;
		RequestPendingOperationsList requestPendingOperationsList = new RequestPendingOperationsList(pageKeyString, requestOperType, startDateString, endDateString);
		BasePostSpiceRequest<ResponsePendingOperationsList> req = new BasePostSpiceRequest<ResponsePendingOperationsList>(responseClass, requestPendingOperationsList, getParentFragmentManager(), "json/priv/auth/list");
		req.setRetryPolicy(null);
		spiceManager.execute(req,new PendingOperationListSpiceRequestListener());		
	}
	
	public void onRequestOperationListComplete(ResponsePendingOperationsList operList) {
		if(operList != null && operList.getType() == null){
			// Shows rows when this page has some or an earlier page is already shown. An empty
			// later page keeps the list, but an empty first page shows the empty view.
			if(!operList.getOperLst().isEmpty() || (this.operList != null && listviewAdapter != null && listviewAdapter.getCount() > 0)){
				EmptyViewHelper.hideEmptyView(noTransactionsView, listview);
				
				// The next request uses this key; when the reply gives null, loadData stops
				// fetching.
				pageKey = operList.getPageKey();

				// Uses the types set in onActivityCrtd or in the types callback. The same list
				// goes to the adapter and to the detail intent.
				trxList = (ArrayList<TransactionType>) responseTransactionsTypesList.getTrxList();
				
				// The first page creates the adapter over the reply's list; later pages append a
				// copy through addNewData.
				if(this.operList == null){
						listviewAdapter = new PendingOperationsEndlessAdapter(getActivity(), operList.getOperLst(), trxList);
						listview.setAdapter(listviewAdapter);
				}
				else{
					listviewAdapter.addNewData(new ArrayList<PendingOperation>(operList.getOperLst()));
				}
				
				// On the first page, operList starts empty; on later pages it already holds the
				// earlier rows. Either way, the addAll below keeps it in the same order as the
				// adapter.
				if (this.operList == null){
					this.operList = new ArrayList <PendingOperation>(); 
					listviewAdapter.notifyDataSetChanged();
			    }
				else{
					LoadingFragmentHandler.stopProgressDialogOnError();
				}
        		
                
				this.operList.addAll(operList.getOperLst());
				
				// Set again on every reply. The click position indexes operList, which is why
				// operList must stay in step with the adapter.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
						getOperationDetail(PendingOperationsFragment.this.operList.get(position).getOperDate(), PendingOperationsFragment.this.operList.get(position).getLogId());
					}
				});
			}
			else{
				EmptyViewHelper.showEmptyView(listview, noTransactionsView, getActivity().getResources().getString(R.string.operations_historic_no_transactions));
				return;
			}
		}
		else {
			ErrorHandler.handlePrivateError(operList, getActivity());
		}
	}
	
	/*
	 * Get Operation Detail
	 */
	public final  class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail>{
		/**
		 * The log id of the row that started this request. It is copied into the fragment on
		 * success, so the intent carries the id that belongs to this reply.
		 */
		private final String requestLogId;

		OperationDetailRequestListener(String requestLogId) {
			this.requestLogId = requestLogId;
		}

		@Override
		public void onRequestSuccess(ResponseOperationDetail operationDetail) {
			PendingOperationsFragment.this.logId = requestLogId;
			onRequestOperationDetailComplete(operationDetail);
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			ErrorHandler.handlePrivateError(null,PendingOperationsFragment.this.getActivity(), exception);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, PendingOperationsFragment.this.getActivity());
			
		}
	}
	
	private void getOperationDetail(String operDate, String logId) {
		// Kept in a field because the detail callback puts it into the intent; each reply sets it
		// to its own click's id.
		this.logId=logId;
		Class<ResponseOperationDetail> responseClass = ResponseOperationDetail.class;
		RequestOperationDetail requestOperationDetail = new RequestOperationDetail(operDate, logId);
		BasePostSpiceRequest<ResponseOperationDetail> req = new BasePostSpiceRequest<ResponseOperationDetail>(responseClass, requestOperationDetail, getParentFragmentManager(), "json/priv/cust/opdet");
		spiceManager.execute(req,new OperationDetailRequestListener(logId));		
	}
	
	/**
	 * A null getType() marks success. The detail screen is opened for a result, which
	 * onActivityResult then handles. The pending flag is added only in the "P" group.
	 */
	public void onRequestOperationDetailComplete(ResponseOperationDetail operationDetail) {
		if(operationDetail != null && operationDetail.getType() == null){
			final Intent operationsDetailActivity = new Intent(getActivity(),detailsScreen.getClass());
			operationsDetailActivity.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG,operationDetail);
			operationsDetailActivity.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG,logId);
			operationsDetailActivity.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_FILTERED_TRANSACTIONS_TAG,trxList);
			if (requestOperType.equals("P"))
				operationsDetailActivity.putExtra(ActivitiesWorkFlow.PENDING_OPERATIONS_TAG,true);
			startActivityForResult(operationsDetailActivity,0);
		}
		else {
			ErrorHandler.handlePrivateError(operationDetail, getActivity());
		}
	}
	
	@Override
	public void onDestroy()	{
		// Stops the manager only if onCreate started it.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}
	
}
