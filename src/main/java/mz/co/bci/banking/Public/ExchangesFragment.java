/*
 * Shows three money-rate tables chosen from a spinner: banknote rates, foreign-exchange rates and
 * reference rates. onCreate starts two RoboSpice POST requests. Their success handlers draw the
 * fresh rows, save them through ExchangesData or IndexesData, and then call updateInfo. updateInfo
 * redraws the table, list and notes for the current spinner position from those stores. Spinner
 * positions 0, 1 and 2 are the order of createSpinnerData and must stay in step with updateInfo,
 * getRateList and dataRefresh. isLoading and the progress menu item are shared by both requests
 * and by the options menu, so the refresh indicator follows whichever request last changed it.
 */
package mz.co.bci.banking.Public;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.BaseActivity;
import mz.co.bci.banking.DataRefreshMenuItem;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.ExchangeSpinnerAdapter;
import mz.co.bci.components.Adapters.ExchangesListViewAdapter;
import mz.co.bci.components.Adapters.IndexesListViewAdapter;
import mz.co.bci.components.NonScrollListView;
import mz.co.bci.db.ExchangesData;
import mz.co.bci.db.IndexesData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Objects.ForeignCurRate;
import mz.co.bci.jsonparser.Objects.ReferenceRate;
import mz.co.bci.jsonparser.RequestObjects.RequestExchangesList;
import mz.co.bci.jsonparser.RequestObjects.RequestReferenceRateList;
import mz.co.bci.jsonparser.Responseobjs.ResponseExchangesList;
import mz.co.bci.jsonparser.Responseobjs.ResponseReferenceRateList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.UnitConverterClass;

public class ExchangesFragment extends Fragment implements DataRefreshMenuItem{
	/**
	 * Set when either request starts and cleared when either finishes, so with both in flight the
	 * first to finish clears it. onPrepareOptionsMenu uses it to restore the spinning action view.
	 */
	boolean isLoading = false;
	/**
	 * The banknote and foreign-exchange values are the quotType filters passed to
	 * ExchangesData.getAllExchanges for spinner positions 0 and 1.
	 */
	private static final String BANKNOTES_QUOTTYPE = "N";
	private static final String FOREIGN_EX_QUOTTYPE = "C";
	private static final String TAG = "ExchangeFragment";
	private TextView textViewExchangeRateNoteChangeTax, textViewNote, textUpdateDate;
	private Spinner spinnerExchangeChooser;
	/**
	 * Passed as a LayoutParams height, so divider rows are one pixel tall, not one dp.
	 */
	private final int tableDividerHeight= 1;
	/**
	 * Pixel sizes read from dimension resources in onActivityCrtd, so they are zero until the
	 * first onResume.
	 */
	private int marginTable, marginHeaderDivider, marginBody;
	private TableLayout tableLayoutExchanges, tableLayoutIndexes;
	private LinearLayout 	linearLayout6;
	/**
	 * The refresh menu item, captured in onPrepareOptionsMenu. It stays null until the menu is
	 * prepared, which is why the request methods and listeners check it before use.
	 */
	private MenuItem progress;
	/**
	 * Inflated once per onCreateView and shared by every view lookup; all lookups assume
	 * onCreateView has already run.
	 */
	private View fragmentView;
	private NonScrollListView listView;
	
	// SpiceManager
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	/**
	 * Kept so onStop can cancel it; the reference-rate request is not stored and is not cancelled
	 * there.
	 */
	private BasePostSpiceRequest<ResponseExchangesList> exchangesListspiceRequest;
	/**
	 * Holds the last exchange response handed to onRequestExchangesListComplete, including a null
	 * one.
	 */
	private ResponseExchangesList response;

	/**
	 * In Private2Activity the toolbar gets the exchange title; anywhere else the fragment instead
	 * takes part in the options menu, which is what makes onPrepareOptionsMenu and the refresh
	 * item run. View binding is redone on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		if (activity instanceof Private2Activity) {
			ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(),
					getResources().getString(R.string.title_tab_exchange), null);
		} else {
			setHasOptionsMenu(true);
		}
		onActivityCrtd();
	}

	/**
	 * Reparses a server timestamp of the form date 'T' time and rewrites it with a space in place
	 * of the 'T'. Any failure, including null or text not matching the input pattern, yields an
	 * empty string instead of throwing.
	 */
	private String formattedDate(String date){
		try {
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = outputFormat.format(Objects.requireNonNull(inputFormat.parse(date)));
			return date;
		}catch (Exception e){
			return "";
		}
	}

	/**
	 * Looks up the views and margins and rebuilds the spinner. It needs fragmentView from
	 * onCreateView and runs on each onResume, so the spinner adapter is recreated and reset to
	 * position 0 each time.
	 */
	private void onActivityCrtd() {
		tableLayoutExchanges = fragmentView.findViewById(R.id.tableLayoutExchanges);
		tableLayoutIndexes = fragmentView.findViewById(R.id.tableLayoutIndexes);
		textViewExchangeRateNoteChangeTax = fragmentView.findViewById(R.id.textViewExchangeRateNoteChangeTax);
		textViewNote = fragmentView.findViewById(R.id.textViewNote);
		textUpdateDate = fragmentView.findViewById(R.id.textUpdateDate);
		listView = fragmentView.findViewById(R.id.listView);
		marginTable = getResources().getDimensionPixelSize(R.dimen.spinnerExchangeMargin);
		marginHeaderDivider = getResources().getDimensionPixelSize(R.dimen.exchangeHeaderDividerMargin);
		marginBody = getResources().getDimensionPixelSize(R.dimen.exchangeTableBodyMargin);
		linearLayout6 = fragmentView.findViewById(R.id.linearLayout6);
		initiateExchangeSpinner();
	}

	/**
	 * Both network requests are issued here, before any view exists. Their result handlers
	 * therefore rely on spinnerExchangeChooser and fragmentView being set by the time a result
	 * arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "ExchangeFragment onCreate");
		getExchangesList();
		getReferenceRateList();
	}

	/**
	 * A fragmentView kept from an earlier call may still sit inside its old container. It is
	 * detached before a new view is inflated, and an inflation failure is logged and rethrown
	 * rather than swallowed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		if (fragmentView != null) {
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null)
				parent.removeView(fragmentView);
		}
		try {
			fragmentView = inflater.inflate(
					R.layout.exchange_fragment_layout, container, false);
		} catch (InflateException e) {
			Log.e(TAG, "Could not inflate the exchanges layout", e);
			throw e;
		}
		return fragmentView == null ? null : fragmentView;
	}

	/**
	 * After starting the spice service, addListenerIfPending with a null cache key reattaches
	 * fresh listeners to any request of these two result types that is still pending. Results that
	 * come in after a stop and restart then still reach the handlers.
	 */
	@Override
	public void onStart() {
		super.onStart();
		spiceManager.start(getActivity());
		spiceManager.addListenerIfPending(ResponseExchangesList.class, null, new ExchangesListRequestListener());
		spiceManager.addListenerIfPending(ResponseReferenceRateList.class, null, new ReferenceRateListRequestListener());
	}

	/**
	 * Cancels only the stored exchange request, then stops the spice manager if it is running.
	 * This happens before super.onStop.
	 */
	@Override
	public void onStop() {
		if (exchangesListspiceRequest != null) {
			exchangesListspiceRequest.cancel();
		}
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onStop();
	}

	/**
	 * Spinner items come from createSpinnerData, so position 0 is banknotes, 1 is foreign exchange
	 * and 2 is reference rates. Every selection change goes through updateInfo.
	 */
	private void initiateExchangeSpinner() {
		spinnerExchangeChooser = fragmentView.findViewById(R.id.spinExchangeChooser);
		spinnerExchangeChooser.setAdapter(new ExchangeSpinnerAdapter(getActivity(),R.layout.row_spinner_exchange_chooser, createSpinnerData()));
		spinnerExchangeChooser.setSelection(0); 
		spinnerExchangeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
            	updateInfo(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}

		});	
	}
	
	/**
	 * Redraws the screen for one spinner position using locally stored data, not a live response.
	 * Positions 0 and 1 share the currency/buy/sell header and the exchange table, while 2 shows
	 * the reference-rate heading and index table. Any other position only clears the timestamp.
	 */
	@SuppressLint("ResourceType")
	private void updateInfo(int position){
		// Clearing first means a store with no rows, or a null stored date, leaves the timestamp
		// blank rather than showing the previous selection's date.
		removeDataRetrievaTimestamp();
		TextView textViewCurrency = fragmentView.findViewById(R.id.exchange_table_header_currency);
		TextView textViewBuy = fragmentView.findViewById(R.id.exchange_table_header_buy);
		TextView textViewSell = fragmentView.findViewById(R.id.exchange_table_header_sell);
		TextView referenceRates = fragmentView.findViewById(R.id.exchange_spinner_reference_rates);
		// linearLayout6 is set only by cases 1 and 2, so in case 0 it keeps whatever visibility
		// the last selection gave it.
		switch (position){
			case 0:
				textViewCurrency.setVisibility(View.VISIBLE);
				textViewBuy.setVisibility(View.VISIBLE);
				textViewSell.setVisibility(View.VISIBLE);
				referenceRates.setVisibility(View.GONE);
				tableLayoutExchanges.setVisibility(View.VISIBLE);
				tableLayoutIndexes.setVisibility(View.GONE);
				// Table to be displayed
				if(ExchangesData.getCount()>0){
					addTableExchanges(ExchangesData.getAllExchanges(BANKNOTES_QUOTTYPE));
					addDataRetrievalTimestampFromDb();
				}
				// The list adapter is always replaced, even when the store is empty and the table
				// branch above was skipped.
				ExchangesListViewAdapter adapterB = new ExchangesListViewAdapter(Objects.requireNonNull(getActivity()), R.layout.row_spinner_account_nib_chooser, ExchangesData.getAllExchanges(BANKNOTES_QUOTTYPE));
				listView = fragmentView.findViewById(R.id.listView);
				listView.setDivider(null);
				listView.setAdapter(adapterB);
				try {
					// An empty note hides the note label but still sets the empty text. If reading
					// the note throws, the label is shown with a fixed warning string instead.
					int code = !ServiceInfoData.getExchangeRateNote1().isEmpty() ? View.VISIBLE : View.INVISIBLE;
					textViewNote.setVisibility(code);
					textViewExchangeRateNoteChangeTax.setText(ServiceInfoData.getExchangeRateNote1());
				}catch (Exception e){
					textViewNote.setVisibility(View.VISIBLE);
					textViewExchangeRateNoteChangeTax.setText(getResources().getString(R.string.exchange_rate_note_warn));
				}
				break;
			case 1:
				textViewCurrency.setVisibility(View.VISIBLE);
				textViewBuy.setVisibility(View.VISIBLE);
				textViewSell.setVisibility(View.VISIBLE);
				referenceRates.setVisibility(View.GONE);
				tableLayoutExchanges.setVisibility(View.VISIBLE);
				tableLayoutIndexes.setVisibility(View.GONE);
				if(ExchangesData.getCount()>0){
					addTableExchanges(ExchangesData.getAllExchanges(FOREIGN_EX_QUOTTYPE));
					addDataRetrievalTimestampFromDb();
				}
				ExchangesListViewAdapter adapterA = new ExchangesListViewAdapter(Objects.requireNonNull(getActivity()), R.layout.row_spinner_account_nib_chooser, ExchangesData.getAllExchanges(FOREIGN_EX_QUOTTYPE));
				listView.setAdapter(adapterA);
				listView.setDivider(null);
				try {
					// The same logic as the banknote note applies, but the currency note also
					// drives linearLayout6 with the same visibility code.
					int code = !ServiceInfoData.getExchangeRateCurrency1().isEmpty() ? View.VISIBLE : View.INVISIBLE;
					textViewNote.setVisibility(code);
					textViewExchangeRateNoteChangeTax.setText(ServiceInfoData.getExchangeRateCurrency1());
					linearLayout6.setVisibility(code);
				}catch (Exception e){
					linearLayout6.setVisibility(View.VISIBLE);
					textViewNote.setVisibility(View.VISIBLE);
					textViewExchangeRateNoteChangeTax.setText(getResources().getString(R.string.exchange_rate_currency_warn));
				}

				break;
			case 2:
				textViewCurrency.setVisibility(View.GONE);
				textViewBuy.setVisibility(View.GONE);
				textViewSell.setVisibility(View.GONE);
				referenceRates.setVisibility(View.VISIBLE);
				tableLayoutIndexes.setVisibility(View.VISIBLE);
				tableLayoutExchanges.setVisibility(View.GONE);
				// Index rows are redrawn only when IndexesData holds rows, and the notes area is
				// hidden in every case.
				if(IndexesData.getCount()>0) {
					addTableIndexes(IndexesData.getAllIndexes());
					addDataRetrievalTimestampFromDb();
				}
				textViewNote.setVisibility(View.INVISIBLE);
				textViewExchangeRateNoteChangeTax.setText("");
				linearLayout6.setVisibility(View.GONE);
				IndexesListViewAdapter adapter = new IndexesListViewAdapter(Objects.requireNonNull(getActivity()), R.layout.row_spinner_account_nib_chooser, IndexesData.getAllIndexes());
				listView.setAdapter(adapter);
				listView.setDivider(null);

				break;
            default:
            	break;
			
		}
		
	}

	/**
	 * The last setText wins: textUpdateDate ends up holding only the reformatted infoDate,
	 * replacing any refreshed-label text set from IndexesData.getDate() above. An unparseable or
	 * null infoDate leaves the view empty.
	 */
	private void addDataRetrievalTimestamp(String infoDate) {
			if (IndexesData.getDate() != null) {
				textUpdateDate.setText((getResources()
						.getString(R.string.exchange_refreshed))
						.concat(" ")
						.concat(IndexesData.getDate()));
			}
			String date = formattedDate(infoDate);
			textUpdateDate.setText(date);
	}

	/**
	 * Picks the stored date for the data now on screen: IndexesData at position 2, ExchangesData
	 * otherwise. It shows it as the refreshed label, a space and the date. A null date leaves the
	 * view unchanged.
	 */
	private void addDataRetrievalTimestampFromDb() {
		TextView dataTimeStamp = fragmentView.findViewById(R.id.textViewDataTimestamp);
		String date;
		if(spinnerExchangeChooser.getSelectedItemPosition() == 2){
			date = IndexesData.getDate();
		}else{
			date = ExchangesData.getDate();
		}
		if ( date!= null) {
			dataTimeStamp.setText((getResources()
					.getString(R.string.exchange_refreshed))
					.concat(" ")
					.concat(date));
		}
	}

	private void removeDataRetrievaTimestamp() {
		TextView dataTimeStamp = fragmentView.findViewById(R.id.textViewDataTimestamp);
		dataTimeStamp.setText("");		
	}
	
	/**
	 * Rebuilds the exchange table with one row per rate: currency code, purchase and sale, at
	 * 30sp.
	 */
	@SuppressLint("ResourceType")
	public void addTableExchanges(List<ForeignCurRate> list){	   		
			// A null or empty list returns before removeAllViews, so the rows already drawn stay
			// in place. This happens when getRateList returns null for position 2.
			if (list == null || list.isEmpty())
				return;
			// Clearing first keeps repeated calls, for example from a response handler and then
			// updateInfo, from stacking duplicate rows.
			tableLayoutExchanges.removeAllViews();
		    Log.v(TAG, "Exchanges QuotType: "+list.get(0).getQuotType());	
		    
		    for(int i=0;i<list.size();i++){
			    TableRow tr = new TableRow(getActivity());
			    if(i%2!=0)
			        tr.setBackgroundColor(getResources().getColor(R.color.transparent));
			    else
			        tr.setBackgroundColor(getResources().getColor(R.color.transparent));	
			    // Row ids run from 100, cell ids from 200 and 300, each offset by the row index.
			    tr.setId(100+i);
			    tr.setLayoutParams(new TableRow.LayoutParams(
			    		TableRow.LayoutParams.MATCH_PARENT, 
			    		TableRow.LayoutParams.WRAP_CONTENT));
			    //Add three textViews programmatically				    
			    TextView labelCurrencyCode = new TextView(getActivity());
			    labelCurrencyCode.setId(200 + i);
			    labelCurrencyCode.setText(list.get(i).getCurCode());
			    labelCurrencyCode.setTextColor(getResources().getColor(R.color.text_grey_dark));
			    labelCurrencyCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			    labelCurrencyCode.setGravity(Gravity.LEFT );
			    tr.addView(labelCurrencyCode);
			    
			    TextView labelBuy = new TextView(getActivity());
			    labelBuy.setId(200 + i);
			    labelBuy.setText(list.get(i).getPurchase().toString());
			    labelBuy.setTextColor(getResources().getColor(R.color.text_grey_dark));
			    labelBuy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			    labelBuy.setGravity(Gravity.RIGHT);
			    tr.addView(labelBuy);
			    
			    TextView labelSell = new TextView(getActivity());
			    labelSell.setId(300 + i);
			    labelSell.setText(list.get(i).getSale().toString());
			    labelSell.setTextColor(getResources().getColor(R.color.text_grey_dark));
			    labelSell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			    labelSell.setGravity(Gravity.RIGHT );
			    tr.addView(labelSell);
			    
			    TableLayout.LayoutParams tl = new TableLayout.LayoutParams(
			    		TableLayout.LayoutParams.MATCH_PARENT, 
			    		tableDividerHeight);
				tl.setMargins(marginTable, 0, marginTable, 0);

			    // Each row is added with full width and content height; no divider views are added
			    // to this table.
			    TableLayout.LayoutParams tp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
			    
			   
			    tableLayoutExchanges.addView(tr, tp);		    
			    
			 }			    	
		}
	
	/**
	 * Clears the index table and adds a header row coloured with the header background, then a
	 * one-dp orange rule inset by marginHeaderDivider. labelExchanges is built but not added to
	 * any row.
	 */
	@SuppressLint("ResourceType")
	public void addHeaderIndexes(){
		Log.v(TAG, "addHeadersExchanges");
	    tableLayoutIndexes.removeAllViews();
	    /** Create a TableRow dynamically **/
	    TableRow tr = new TableRow(getActivity());
	    tr.setId(10);
	    tr.setBackgroundColor(getResources().getColor(R.color.exchanges_header_background));
	    tr.setLayoutParams(new TableLayout.LayoutParams(
	    		TableLayout.LayoutParams.MATCH_PARENT, 
	    		TableLayout.LayoutParams.WRAP_CONTENT));

	    /** Header label TextView **/
	    TextView labelExchanges = new TextView(getActivity());
		labelExchanges.setId(20);
		labelExchanges.setText(getResources().getString(R.string.exchange_spinner_reference_rates));
		labelExchanges.setTextColor(getResources().getColor(R.color.bci_orange));
		labelExchanges.setGravity(Gravity.LEFT );
		
		View rowTitle = new View(getActivity());		 
		TableLayout.LayoutParams tl = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, UnitConverterClass.convertDpToPx(1, getActivity()));
		   tl.setMargins(marginHeaderDivider, 0, marginHeaderDivider, 0);
		   rowTitle.setBackgroundColor(getResources().getColor(R.color.bci_orange));
		   rowTitle.setLayoutParams(tl);

		   tableLayoutIndexes.addView(tr, new TableLayout.LayoutParams(
		    		TableLayout.LayoutParams.MATCH_PARENT, 
		    		TableLayout.LayoutParams.WRAP_CONTENT));
		   tableLayoutIndexes.addView(rowTitle);
	}
	
	 /**
	  * addHeaderIndexes clears the table first, so each call replaces the previous rows. The list
	  * must be non-null because its size is read without a check.
	  */
	 @SuppressLint("ResourceType")
	 public void addTableIndexes(List<ReferenceRate> list){
		    addHeaderIndexes();
		    
		    // Each reference rate adds a row of description, bold centred currency and tax,
		    // followed by a divider view one tableDividerHeight tall.
		    for(int i=0;i<list.size();i++){
			    TableRow tr = new TableRow(getActivity());
			    if(i%2!=0)
			        tr.setBackgroundColor(getResources().getColor(R.color.transparent));
			    else
			        tr.setBackgroundColor(getResources().getColor(R.color.transparent));	
			    tr.setId(100+i);
			    tr.setLayoutParams(new TableRow.LayoutParams(
			    		TableRow.LayoutParams.MATCH_PARENT, 
			    		TableRow.LayoutParams.WRAP_CONTENT));
			    //Add three textViews programmatically				    
			    TextView labelCurrencyCode = new TextView(getActivity());
			    labelCurrencyCode.setId(200 + i);
			    labelCurrencyCode.setText(list.get(i).getDesc());
			    labelCurrencyCode.setTextColor(getResources().getColor(R.color.text_grey_dark));
			    labelCurrencyCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			    labelCurrencyCode.setGravity(Gravity.LEFT );				    
			    tr.addView(labelCurrencyCode);
			    
			    TextView labelBuy = new TextView(getActivity());
			    labelBuy.setId(200 + i);
			    labelBuy.setText(list.get(i).getCurr());
			    labelBuy.setTextColor(getResources().getColor(R.color.text_grey_dark));
			    labelBuy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			    labelBuy.setTypeface(null, Typeface.BOLD);
			    labelBuy.setGravity(Gravity.CENTER );
			    tr.addView(labelBuy);
			    
			    TextView labelSell = new TextView(getActivity());
			    labelSell.setId(200 + i);
			    // The tax is formatted by FormatterClass and then has a percent sign appended.
			    labelSell.setText(FormatterClass.formatNumberToDisplay(list.get(i).getTax()).concat("%"));
			    labelSell.setTextColor(getResources().getColor(R.color.text_grey_dark));
			    labelSell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			    labelSell.setGravity(Gravity.RIGHT );
			    tr.addView(labelSell);
			    
			    View rowLine = new View(getActivity());
			    TableLayout.LayoutParams tl = new TableLayout.LayoutParams(
			    		TableLayout.LayoutParams.MATCH_PARENT, 
			    		tableDividerHeight);

			    TableLayout.LayoutParams tp = new TableLayout.LayoutParams(
			    		TableLayout.LayoutParams.MATCH_PARENT, 
			    		TableLayout.LayoutParams.WRAP_CONTENT);
			    
			    tableLayoutIndexes.addView(tr, tp);
			    tableLayoutIndexes.addView(rowLine, tl);

		    }	    	
	}
	

	// Method to initiate the Exchanges Spinner adapter
	private String[] createSpinnerData() {
		// All the Strings
		String exchanges = getResources().getString(R.string.exchange_spinner_exchange);
		String indexes = getResources().getString(R.string.exchange_spinner_index);
		String exchangeBanknotes = getResources().getString(R.string.exchange_spinner_banknotes);
		String referenceRates = getResources().getString(R.string.exchange_spinner_reference_rates);
		String foreignExchange = getResources().getString(R.string.exchange_spinner_foreign);

		// Each entry is a heading and an item joined by ";". Array order fixes the spinner
		// positions: exchange with banknotes is 0, exchange with foreign is 1, and indexes with
		// reference rates is 2.
		return new String[] {
				(new StringBuilder(exchanges))
						.append(";")
						.append(exchangeBanknotes).toString(),
				(new StringBuilder(exchanges))
						.append(";")
						.append(foreignExchange).toString(),				
				(new StringBuilder(indexes))
						.append(";")
						.append(referenceRates).toString() 
		};
	}

    // Method to get the Exchanges List
    private List<ForeignCurRate> getRateList(ResponseExchangesList response){
		// Position 0 takes the banknote list and 1 the currency list from the same response. Any
		// other position returns null, which addTableExchanges treats as nothing to draw.
		switch (spinnerExchangeChooser.getSelectedItemPosition()) {
		case 0:
			return response.getNotList();
		case 1:
			return response.getCurList();
		default:
			return null;
		}
	}
    
    
    
    /**
     * One response carries both the banknote and the currency lists, so this single request serves
     * spinner positions 0 and 1.
     */
    private void getExchangesList(){	    	
    	isLoading = true;
    	if(progress!=null)
    		progress.setActionView(R.layout.refresh_menu_item);    	
    	
        Class<ResponseExchangesList> clazz = ResponseExchangesList.class;
        RequestExchangesList req = new RequestExchangesList();
        exchangesListspiceRequest = new BasePostSpiceRequest<>(clazz, req, getParentFragmentManager(), "json/pub/gen/fcr/lst");
        // With the retry policy cleared, the spice service does not retry a failed call, and
        // failure goes straight to the listener.
        exchangesListspiceRequest.setRetryPolicy(null);
        spiceManager.execute(exchangesListspiceRequest, new ExchangesListRequestListener());
    }


    /**
     * Failure only clears the loading state and indicator; the tables keep the data already shown.
     */
    private final class ExchangesListRequestListener implements RequestListener<ResponseExchangesList> {
        @Override
        public void onRequestFailure(SpiceException e) {
            isLoading = false;
            if (progress != null)
                progress.setActionView(null);
        }

        @Override
        public void onRequestSuccess(final ResponseExchangesList response) {
            onRequestExchangesListComplete(response);
        }

      
    }

    
    
    /**
     * Stores the response, clears the loading state, and on a null result stops there.
     */
    private void onRequestExchangesListComplete(ResponseExchangesList result) {
    	this.response = result;
		isLoading = false;
		if (progress != null)
			progress.setActionView(null);
		
		if (result == null)
			return;
		
		// Only a response whose type is null is drawn and saved; any other type leaves the table
		// and the store as they were.
		if (result.getType() == null) {
			// The response date is shown only when an exchange view (position 0 or 1) is selected.
			if(spinnerExchangeChooser.getSelectedItemPosition() < 2){
				addDataRetrievalTimestamp(result.getInfoDate());
				}
			addTableExchanges(getRateList(result));
			// Both lists are saved with the reformatted date before updateInfo runs, because
			// updateInfo reads them back from ExchangesData. Reversing the order would redraw
			// stale data.
			ExchangesData.addExchanges(result.getCurList(),
									   result.getNotList(),
								formattedDate(result.getInfoDate()));
			// Redraws from the store for the current selection, which also clears and resets the
			// timestamp written above.
			updateInfo(spinnerExchangeChooser.getSelectedItemPosition());
		}
	}
    
    

    /**
     * Mirrors getExchangesList for reference rates, but the request object is local, so onStop
     * cannot cancel it.
     */
    private void getReferenceRateList(){
    	isLoading = true;
    	if(progress!=null)
    		progress.setActionView(R.layout.refresh_menu_item);
    	
        Class<ResponseReferenceRateList> clazz = ResponseReferenceRateList.class;
        RequestReferenceRateList request = new RequestReferenceRateList();

        BasePostSpiceRequest<ResponseReferenceRateList> spiceRequest = new BasePostSpiceRequest<>(clazz, request, getParentFragmentManager(), "json/pub/gen/rr/lst");
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new ReferenceRateListRequestListener());
    }


    /**
     * The failure and success paths match ExchangesListRequestListener, but results go to the
     * reference-rate handler.
     */
    private final class ReferenceRateListRequestListener implements RequestListener<ResponseReferenceRateList> {
        @Override
        public void onRequestFailure(SpiceException e) {
            isLoading = false;
            if (progress != null)
                progress.setActionView(null);
        }

        @Override
        public void onRequestSuccess(final ResponseReferenceRateList response) {
            onRequestReferenceRateListComplete(response);
        }
    }

    /**
     * Clears the loading state and indicator, then returns on a null result. A null type means the
     * rows are drawn, saved to IndexesData with the reformatted date, and then redrawn by
     * updateInfo. The date text is written only when reference rates are selected.
     */
    public void onRequestReferenceRateListComplete(ResponseReferenceRateList result){
    	isLoading = false;
		if (progress != null)
			progress.setActionView(null);
		
		if (result == null)
			return;
		
		if (result.getType() == null) {
			if(spinnerExchangeChooser.getSelectedItemPosition() == 2)
				addDataRetrievalTimestamp(result.getInfoDate());
			addTableIndexes(result.getRefRatesLst());
			IndexesData.addIndexes(result.getRefRatesLst(), formattedDate(result.getInfoDate()));
			updateInfo(spinnerExchangeChooser.getSelectedItemPosition());
		} 
    }
    

    /**
     * Records this fragment as BaseActivity.currentFragment and captures the refresh item. A
     * request that started before the menu existed had a null progress, so the spinning view is
     * put back here while isLoading is still true.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        BaseActivity.currentFragment = this;
        progress=menu.findItem(R.id.menu_refresh);
        progress.setVisible(true);
        if(isLoading==true)
            progress.setActionView(R.layout.refresh_menu_item);
    }
    
   
	/**
	 * Shows the spinning indicator and re-requests only the data behind the current selection.
	 * Positions 0 and 1 share one request because a single response holds both exchange lists.
	 */
	@Override
	public void dataRefresh() {
		progress.setActionView(R.layout.refresh_menu_item);
		switch(spinnerExchangeChooser.getSelectedItemPosition()){
		case 0:
		case 1:
			getExchangesList();
			break;
		case 2:
			getReferenceRateList();
			break;
		default:
			break;
		}
	}
	
}
