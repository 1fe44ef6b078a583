/*
 * Renders a mixed list of statement and operation records as list rows, choosing a layout in
 * getView from each element's runtime class. Operation rows also start network requests through
 * the shared SpiceManager. Tapping the description fetches the operation's details and opens a
 * details screen. Tapping the PDF icon fetches the operation proof and opens it as a PDF.
 * getOperationDetail saves logId just before its request, and onRequestOperationDetailComplete
 * reads it when the response arrives. selectedPosition marks one operation row as highlighted, and
 * it only shows once rows are rebuilt.
 */
package mz.co.bci.components.Adapters;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.OperationsHistoric.OperationHistoricDetailsFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.AccountStatement;
import mz.co.bci.jsonparser.Objects.DebitCardStatement;
import mz.co.bci.jsonparser.Objects.OperationList;
import mz.co.bci.jsonparser.Objects.PrePaidCardStatement;
import mz.co.bci.jsonparser.Objects.TransactionType;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class EndlessAdapter extends ArrayAdapter<Object> {

	/**
	 * Used for inflating rows, reading resources, and starting screens. The listeners and
	 * completion handlers cast it to Activity, so it must be an Activity for them to work.
	 */
	private final Context context;
	private final List<Object> values;
	private final FragmentManager fragmentManager;
	/**
	 * Id of the last operation whose details were requested. All detail requests share this one
	 * value, so if requests overlap, the details screen gets the id of the most recent tap.
	 */
	private String logId;
	/**
	 * Executes both the detail request and the proof request. The adapter does not start or stop
	 * it.
	 */
	private SpiceManager spiceManager;
	/**
	 * Transaction types checked for each operation row to hide the proof icon for codes without a
	 * proof. The list is also passed on to the details screen. The two constructors that do not
	 * take it set it to null.
	 */
	private final ArrayList<TransactionType> filteredTrxList;

	/**
	 * -1 means no row is highlighted, because list positions start at 0.
	 */
	private int selectedPosition = -1;

	/**
	 * Only stores the position. The highlight changes when getView next builds the row at that
	 * position.
	 */
	public void setItemSelected(int position) {
		this.selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Keeps the fragment manager for spice requests but has no transaction type list.
	 */
	public EndlessAdapter(Context context, List<Object> values, FragmentManager fragmentManager, SpiceManager spiceManager) {
		super(context, R.layout.row_current_account_statements, values);

		this.context = context;
		this.values = values;
		this.fragmentManager = fragmentManager;
		this.filteredTrxList = null;
		this.spiceManager= spiceManager;
	}

	/**
	 * The only constructor that sets both a fragment manager and a transaction type list.
	 */
	public EndlessAdapter(Context context, List<Object> values, FragmentManager fragmentManager,
						  ArrayList<TransactionType> filteredTrxList , SpiceManager spiceManager) {
		super(context, R.layout.row_current_account_statements, values);

		this.context = context;
		this.values = values;
		this.fragmentManager = fragmentManager;
		this.filteredTrxList = filteredTrxList;
		this.spiceManager= spiceManager;
	}


	/**
	 * Leaves the fragment manager null, so both spice requests receive null for it.
	 */
	public EndlessAdapter(Context context, List<Object> values, SpiceManager spiceManager) {
		super(context, R.layout.row_current_account_statements, values);

		this.context = context;
		this.values = values;
		this.fragmentManager = null;
		this.filteredTrxList = null;
		this.spiceManager= spiceManager;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	/**
	 * Ids come from the element's hashCode, so two equal elements in the list get the same id.
	 */
	@Override
	public long getItemId(int position) {
		return values.get(position).hashCode();
	}

	/**
	 * Each branch inflates a new row and ignores convertView, so no row view is reused. Only
	 * OperationList rows receive the position, because only they can be highlighted.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (values.get(position) instanceof AccountStatement) {
			return this.getAccountStatementRowView((AccountStatement) values.get(position), parent);
		} else if (values.get(position) instanceof DebitCardStatement) {
			return this.getDebitCardsStatementRowView((DebitCardStatement) values.get(position), parent);
		} else if (values.get(position) instanceof OperationList) {
			return this.getOperationListRowView((OperationList) values.get(position), parent, position);
		} else if (values.get(position) instanceof PrePaidCardStatement) {
			return this.getPrePaidCardsStatementRowView((PrePaidCardStatement) values.get(position), parent);
		}
		return null;
	}

	/**
	 * Fills description, formatted movement date, formatted amount and currency into
	 * row_current_account_statements.
	 */
	private View getAccountStatementRowView(final AccountStatement statement, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_current_account_statements, parent, false);

		TextView textViewName = (TextView) rowView.findViewById(R.id.textViewName);
		textViewName.setText(statement.getDesc());
		String dateToDisplay = statement.getMovDate();
		TextView currentAcctHistoric = (TextView) rowView.findViewById(R.id.textViewDate);
		currentAcctHistoric.setText(FormatterClass.formatDateToDisplay(dateToDisplay));
		ImageView textViewSign = (ImageView) rowView.findViewById(R.id.textViewSign);

		// A "+" sign shows ic_in and a "-" sign shows ic_out. A null or any other sign leaves the
		// layout's own image.
		if (statement.getAmountSign() != null) {
			if (statement.getAmountSign().equals("+")) {
				textViewSign.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_in));
			} else if (statement.getAmountSign().equals("-")) {
				textViewSign.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_out));
			}
		}
		TextView currentAcctHistoricValue = (TextView) rowView.findViewById(R.id.textViewValue);
		currentAcctHistoricValue.setText(FormatterClass.formatNumberToDisplay(statement.getAmount()));
		TextView currentAcctHistoricCurrency = (TextView) rowView.findViewById(R.id.textViewCurrency);
		currentAcctHistoricCurrency.setText(statement.getAmountCur());

		return rowView;
	}

	/**
	 * Uses row_debit_cards_statements. These records carry no sign, so the sign image is hidden
	 * whenever the layout has one.
	 */
	private View getDebitCardsStatementRowView(final DebitCardStatement statement, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_debit_cards_statements, parent, false);

		TextView textViewName = (TextView) rowView.findViewById(R.id.textViewName);
		textViewName.setText(statement.getDescr());
		String dateToDisplay = statement.getDateTimeMovement();
		TextView currentAcctHistoric = (TextView) rowView.findViewById(R.id.textViewDate);
		currentAcctHistoric.setText(FormatterClass.formatDateToDisplay(dateToDisplay));
		TextView currentAcctHistoricValue = (TextView) rowView.findViewById(R.id.textViewValue);
		currentAcctHistoricValue.setText(FormatterClass.formatNumberToDisplay(statement.getAmountValue()));
		TextView currentAcctHistoricCurrency = (TextView) rowView.findViewById(R.id.textViewCurrency);
		currentAcctHistoricCurrency.setText(statement.getCurrency());

		ImageView viewSign = (ImageView) rowView.findViewById(R.id.textViewSign);
		if (viewSign != null) {
			viewSign.setVisibility(View.GONE);
		}

		return rowView;
	}

	/**
	 * Follows the same steps and uses the same layout as debit card rows, but reads from
	 * PrePaidCardStatement.
	 */
	private View getPrePaidCardsStatementRowView(final PrePaidCardStatement statement, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_debit_cards_statements, parent, false);

		TextView textViewName = (TextView) rowView.findViewById(R.id.textViewName);
		textViewName.setText(statement.getDescr());
		String dateToDisplay = statement.getDateTimeMovement();
		TextView currentAcctHistoric = (TextView) rowView.findViewById(R.id.textViewDate);
		currentAcctHistoric.setText(FormatterClass.formatDateToDisplay(dateToDisplay));
		TextView currentAcctHistoricValue = (TextView) rowView.findViewById(R.id.textViewValue);
		currentAcctHistoricValue.setText(FormatterClass.formatNumberToDisplay(statement.getAmountValue()));
		TextView currentAcctHistoricCurrency = (TextView) rowView.findViewById(R.id.textViewCurrency);
		currentAcctHistoricCurrency.setText(statement.getCurrency());

		ImageView viewSign = (ImageView) rowView.findViewById(R.id.textViewSign);
		if (viewSign != null) {
			viewSign.setVisibility(View.GONE);
		}

		return rowView;
	}

	/**
	 * Builds one operation history row. It wires the detail click and the proof click, then
	 * decides whether the proof icon stays visible.
	 */
	private View getOperationListRowView(final OperationList operation, ViewGroup parent, int position) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_operations_historic, parent, false);


		// INVISIBLE keeps the marker's space in the layout, so selected and unselected rows stay
		// aligned.
		if(selectedPosition == position) {
			rowView.findViewById(R.id.itemSelected).setVisibility(View.VISIBLE);
		} else {
			rowView.findViewById(R.id.itemSelected).setVisibility(View.INVISIBLE);
		}


		LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.descriptionLayout);
		// The detail click is attached only when the isTablet resource is false. On tablets the
		// description area gets no listener here.
		if (!context.getResources().getBoolean(R.bool.isTablet)) {
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getOperationDetail(operation.getOperDate(), operation.getLogId());
				}
			});
		}

		TextView currentAcctHistoricName = (TextView) rowView.findViewById(R.id.textViewName);
		currentAcctHistoricName.setText(operation.getName());

		TextView currentAcctHistoricDate = (TextView) rowView.findViewById(R.id.textViewDate);
		currentAcctHistoricDate.setText(FormatterClass.formatDateTimeToDisplay(operation.getOperDate()));

		ImageView ivPdf = (ImageView)rowView.findViewById(R.id.imageViewPdf);

		// The proof request receives two parameters: the operation's logId, and its date in
		// display format.
		ivPdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getOperationProof(new String[]{operation.getLogId(), FormatterClass.formatDateToDisplay(operation.getOperDate())});
			}
		});

		// Any transaction type whose code matches and that has no proof hides the icon. Later
		// matches never make it visible again.
		for(TransactionType trx : filteredTrxList){
			if(trx.getTrxCode().equals(operation.getTrxCode()) && !trx.isHasProof()){
				ivPdf.setVisibility(View.GONE);
			}
		}
		// Status "P" in either case hides the icon, whatever the transaction type list says.
		if(operation.getStatus().equalsIgnoreCase("P"))
			ivPdf.setVisibility(View.GONE);

		return rowView;
	}

	/**
	 * logId is stored before the request is sent so the success path can put it in the details
	 * intent.
	 */
	private void getOperationDetail(String operDate, String logId) {
		this.logId=logId;
		Class<ResponseOperationDetail> c = ResponseOperationDetail.class;

		RequestOperationDetail requestOperationDetail = new RequestOperationDetail(operDate, logId);

		// Posts RequestOperationDetail, built from the operation date and logId, to the
		// "json/priv/cust/opdet" path.
		BasePostSpiceRequest<ResponseOperationDetail> request = new BasePostSpiceRequest<ResponseOperationDetail>(c, requestOperationDetail, fragmentManager, "json/priv/cust/opdet");
		spiceManager.execute(request, new OperationDetailRequestListener());
	}

	/**
	 * Progress updates go to the loading handler. Failures go to the private error handler.
	 * Success is passed to onRequestOperationDetailComplete.
	 */
	public final class OperationDetailRequestListener implements
			RequestProgressListener, RequestListener<ResponseOperationDetail> {

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, (Activity) context);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, (Activity) context, spiceException);
		}

		@Override
		public void onRequestSuccess(ResponseOperationDetail result) {
			onRequestOperationDetailComplete(result);
		}

	}

	public void onRequestOperationDetailComplete(ResponseOperationDetail result) {
		// A non-null response with a null type counts as success. A null response, or any response
		// with a type, goes to the error handler.
		if (result != null && result.getType() == null) {

			// Open the details screen for the selected operation.
			Intent intent = null;

			// Starts OperationHistoricDetailsFragment as the target component, with the response,
			// the saved logId and the transaction type list as extras.
			intent = new Intent(context, OperationHistoricDetailsFragment.class);

			intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, result);
			intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
			intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_FILTERED_TRANSACTIONS_TAG, filteredTrxList);

			context.startActivity(intent);
		} else {
			ErrorHandler.handlePrivateError(result, context);
		}
	}

	/**
	 * params holds {logId, formatted date}, as built by the PDF icon click. The request goes to
	 * the "priv/operproof?" path, using getContext().
	 */
	private void getOperationProof(String[] params) {
		GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest<ResponseOperationProof>(
				ResponseOperationProof.class, fragmentManager, params, "priv/operproof?", getContext());
		request.setRetryPolicy(null);
		spiceManager.execute(request, new OperationProofSpiceRequestListener());
	}

	/**
	 * Progress and success are handled as in the detail listener. Failures are routed by their
	 * cause, as described below.
	 */
	public final class OperationProofSpiceRequestListener implements
			RequestProgressListener, RequestListener<ResponseOperationProof> {

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, (Activity) context);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A FileNotFoundException cause is treated as a storage access problem. The permission
			// alert appears only when access is missing; if access is already granted the general
			// error is shown.
			if(spiceException.getCause() instanceof FileNotFoundException){
				if(!checkPermission()) {
					ErrorHandler.handlePrivateError(context.getString(R.string.manage_permission_alert_2), context, spiceException);
				} else {
					ErrorHandler.handlePrivateError(null, (Activity) context, spiceException);
				}
			}else{
				ErrorHandler.handlePrivateError(null, (Activity) context, spiceException);
			}
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof result) {
			onRequestOperationProofComplete(result);
		}

	}

	/**
	 * A non-null response with a null type opens the returned file with PdfReader. Any exception
	 * while opening is only printed, and the user sees no message.
	 */
	public void onRequestOperationProofComplete(ResponseOperationProof result) {

		if (result != null && result.getType() == null) {

			try {
				PdfReader.openPdf(result.getFile(), context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ErrorHandler.handlePrivateError(result, (Activity)context);
		}
	}

	/**
	 * On Android 11 (R) and later, access means all-files storage access. On earlier versions,
	 * both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE must be granted.
	 */
	private boolean checkPermission() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

			return Environment.isExternalStorageManager();
		} else {
			int result = ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE);
			int result1 = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);

			return result == PackageManager.PERMISSION_GRANTED &&
					result1 == PackageManager.PERMISSION_GRANTED;
		}
	}

}
