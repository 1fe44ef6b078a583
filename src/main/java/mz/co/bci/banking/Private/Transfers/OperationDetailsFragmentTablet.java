/*
 * Shows the details of one operation in a dialog. The view is inflated hidden, a transaction-type
 * list is requested through a RoboSpice SpiceManager, and only when that list comes back are the
 * fields filled and the view made visible. formatFields writes the common fields and hands the raw
 * transaction code to formatExtraFields, which picks one of the per-code sections. It then swaps
 * the code for the matching type's name and uses that type to decide whether the proof button
 * shows. The proof button requests a PDF for the log id and date, which PdfReader opens on
 * success. Errors from either request go to ErrorHandler and progress goes to
 * LoadingFragmentHandler. The manager is started in onCreate before onCreateView executes the
 * first request, and it is stopped in onDestroy.
 */
package mz.co.bci.banking.Private.Transfers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.components.Object.Server;
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.OperationDetail;
import mz.co.bci.jsonparser.Objects.TransactionType;
import mz.co.bci.jsonparser.RequestObjects.RequestTransactionTypesList;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponseTransactionsTypesList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

import org.apache.commons.lang3.StringUtils;

import uk.co.androidalliance.edgeeffectoverride.EdgeEffectScrollView;

/**
 * 
 *         Extends DialogFragment to show operation details
 * 
 */
public class OperationDetailsFragmentTablet extends DialogFragment {

	/**
	 * Log tag; the only log call in the class writes the onCreateView entry under it.
	 */
	protected final String TAG = "OperHistDtlsFragment";

	/**
	 * Activity the fragment is attached to, taken in onCreateView. Both requests use its support
	 * fragment manager, and it is also used for finishing on the home item, for error handling and
	 * for the package name in the label lookup.
	 */
	private FragmentActivity fa;

	/**
	 * One manager per fragment, bound to InMemorySpringAndroidSpiceService. It is started in
	 * onCreate and stopped in onDestroy, and every request and the pending-listener hookup go
	 * through it, so it must be started before any execute call.
	 */
	private SpiceManager spiceManager = new SpiceManager(
			InMemorySpringAndroidSpiceService.class);
	/**
	 * Operation being shown; set by the two-argument constructor or from the arguments in
	 * onCreate, and read by every formatting method and by the authorization dialog.
	 */
	private ResponseOperationDetail response;
	/**
	 * Transaction types from the latest successful type-list response; it stays null until then,
	 * so formatFields may only run after this field is set.
	 */
	private ArrayList<TransactionType> filteredTrxList;
	/**
	 * Record number shown in the first field and sent as the first element of the proof request
	 * data.
	 */
	private String logId;

	/**
	 * Transaction codes that select an extra detail section in formatExtraFields. They are matched
	 * case-insensitively, and PAGS and PGS2 share one section.
	 */
	private static final String PAGS = "PAGS";
	private static final String PGS2 = "PGS2";
	private static final String PTFI = "PTFI";
	private static final String PTFO = "PTFO";
	private static final String TFCD = "TFCD";
	private static final String CREC = "CREC";

	/**
	 * Root of the inflated layout. Every findViewById in the formatting methods goes through it,
	 * so those methods need onCreateView to have run first.
	 */
	private EdgeEffectScrollView sv;

	/**
	 * No-argument constructor for the case where the system instantiates the fragment again;
	 * onCreate then fills response and logId from the arguments bundle.
	 */
	public OperationDetailsFragmentTablet() {
	}

	/**
	 * Both values are read after the type list arrives.
	 */
	public OperationDetailsFragmentTablet(ResponseOperationDetail response,
			String logId) {
		this.logId = logId;
		this.response = response;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putSerializable(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, response);
		arguments.putString(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Log.d(TAG, "OperationHistoricDetailsFragment onCreateView");
		// Must be set before getTransactionTypesList below, because that method reads the support
		// fragment manager from it.
		fa = getActivity();

		// If an earlier call left a view in this field, it is detached from its parent before the
		// field is replaced by a fresh inflation.
		if (sv != null) {
			ViewGroup parent = (ViewGroup) sv.getParent();
			if (parent != null)
				parent.removeView(sv);
		}
		// attachToRoot is false because the DialogFragment places the returned view in the dialog
		// itself.
		sv = (EdgeEffectScrollView) inflater.inflate(
				R.layout.operation_historic_details_fragment_layout, container,
				false);

		// Starts the type-list request now. The remaining setup happens in its success callback,
		// which can run after this method has returned the still-hidden view.
		getTransactionTypesList();

		// requestFeature has to run before the dialog's content is set, which is why it is done
		// here while the view is still being created.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Kept hidden until onRequestTransactionsTypesListComplete has filled the fields, so a
		// half-filled dialog is never shown.
		sv.setVisibility(View.GONE);

		return sv;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item finishes the whole hosting activity, not just this dialog.
		if (item.getItemId() == android.R.id.home) {
			fa.finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fills the common fields from response, then the per-code section, then resolves the type
	 * name and proof-button visibility from filteredTrxList. Finally it wires the optional
	 * authorization button and the proof click handler. It reads sv, response, logId and
	 * filteredTrxList, so it is only called from the type-list success path.
	 */
	private void formatFields() {
		String operNum = response.getOperationId();
		final String date = response.getDateTime();
		String user = response.getCreatedBy();
		String trxCode = response.getTrxCode();
		// Only the first character of the status string is passed to formatStatusCode.
		char status = response.getStatus().charAt(0);
		String lastChangedBy = response.getLastChangedBy();
		String statusDate = response.getStatusDate();
		// StringUtils.join gives null for a null list, which is why the check below also tests for
		// null. An empty list gives an empty string, and either case hides the authorizations row.
		// For example, rules A and B become "A, B".
		String authRules = StringUtils.join(response.getAuthRulesList(), ", ");

		((TextView) sv.findViewById(R.id.textViewRecordNumberValue))
				.setText(logId);
		((TextView) sv.findViewById(R.id.textViewOperationNumberValue))
				.setText(operNum);
		((TextView) sv.findViewById(R.id.textViewDateValue))
				.setText(FormatterClass.formatDateTimeToDisplay(date));
		((TextView) sv.findViewById(R.id.textViewUserValue)).setText(user);
		((TextView) sv.findViewById(R.id.textViewStateValue)).setText(FormatterClass
				.formatStatusCode(status));
		((TextView) sv.findViewById(R.id.textViewStateUserValue)).setText(lastChangedBy);
		((TextView) sv.findViewById(R.id.textViewStateDateValue)).setText(FormatterClass
				.formatDateTimeToDisplay(statusDate));

		// The proof button reuses a generic bottom-menu layout, so its icon and text are set here
		// rather than in the layout.
		LinearLayout buttonOperationHistoricPDF = (LinearLayout) sv
				.findViewById(R.id.buttonOperationHistoricPDF);
		((ImageView) buttonOperationHistoricPDF.findViewById(R.id.bottomMenuImage))
				.setImageResource(R.drawable.ic_pdf);
		((TextView) buttonOperationHistoricPDF.findViewById(R.id.bottomMenuText))
				.setText(getResources().getString(R.string.transfers_generate_proof));

		// Called with the raw code before the loop below overwrites trxCode with the type's name.
		// After the swap the code would no longer match PTFI or the other constants, and no
		// section would appear.
		formatExtraFields(trxCode);

		// Every entry is checked without breaking out, so if two types share the code the last one
		// decides. With no match, the label shows the raw code and the proof button keeps whatever
		// visibility the layout gives it.
		for (TransactionType type : filteredTrxList) {
			if (type.getTrxCode().equals(response.getTrxCode())) {
				if (type.isHasProof()) {
					buttonOperationHistoricPDF.setVisibility(View.VISIBLE);
				} else {
					buttonOperationHistoricPDF.setVisibility(View.GONE);
				}

				trxCode = type.getName();
			}
		}
		((TextView) sv.findViewById(R.id.textViewTransactionTypeValue)).setText(trxCode);
		TextView authorizationsText = ((TextView) sv
				.findViewById(R.id.textViewAuthorizationsValue));
		// Both a null and an empty joined string hide the whole row; otherwise the row is shown
		// with the comma-separated rules.
		if (authRules != null && !authRules.isEmpty()) {
			sv.findViewById(R.id.layoutAuthorizationsAllowed).setVisibility(View.VISIBLE);
			authorizationsText.setText(authRules);
		} else {
			sv.findViewById(R.id.layoutAuthorizationsAllowed).setVisibility(View.GONE);
		}

		// The authorization button appears only when the response carries an auth list and a
		// stored user exists whose type equals 2. In every other case it is left as the layout has
		// it.
		User user2 = PersistentData.getSingleton().getUser();
		if (response.getAuthList() != null && user2!= null && user2.getType() == 2) {
			formatAuthorizationsButton(trxCode, operNum);
		}

		// The raw date captured above is formatted only when the click happens. The request data
		// is then the pair logId and formatted date, in that order.
		buttonOperationHistoricPDF.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getOperationProof(new String[] { logId, FormatterClass.formatDateToDisplay(date) });
			}
		});
	}

	/**
	 * Makes the authorization button visible, sets its icon and label, and on click opens
	 * OperationAuthorizationFragmentTablet with response's auth list through the parent fragment
	 * manager.
	 */
	private void formatAuthorizationsButton(String trxCode, String operNum) {
		LinearLayout authorizationsButton = (LinearLayout) sv
				.findViewById(R.id.buttonShowAuthorizations);
		authorizationsButton.setVisibility(LinearLayout.VISIBLE);
		((ImageView) authorizationsButton.findViewById(R.id.bottomMenuImage))
				.setImageResource(R.drawable.ic_seeauthorizations);
		((TextView) authorizationsButton.findViewById(R.id.bottomMenuText)).setText(getResources()
				.getString(R.string.operation_historic_details_show_authorizations));
		authorizationsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OperationAuthorizationFragmentTablet dialog = new OperationAuthorizationFragmentTablet(
						response.getAuthList());
				dialog.show(getParentFragmentManager(), null);
			}
		});
	}

	/**
	 * Chooses at most one extra section by the raw transaction code and passes it response's other
	 * fields. A code that matches none of the constants makes no extra section visible.
	 */
	private void formatExtraFields(String trxCode) {

		// Checks run in this order with equalsIgnoreCase, so "pgs2" and "PAGS" both reach
		// formatFieldsPGS2.
		if (trxCode.equalsIgnoreCase(PGS2) || trxCode.equalsIgnoreCase(PAGS)) {
			formatFieldsPGS2(response.getOtherFields());
		}

		else if (trxCode.equalsIgnoreCase(PTFI)) {
			formatFieldsPTFI(response.getOtherFields());
		}

		else if (trxCode.equalsIgnoreCase(PTFO)) {
			formatFieldsPTFO(response.getOtherFields());
		}

		else if (trxCode.equalsIgnoreCase(TFCD)) {
			formatFieldsTFCD(response.getOtherFields());
		}

		else if (trxCode.equalsIgnoreCase(CREC)) {
			formatFieldsCREC(response.getOtherFields());
		}

	}

	/**
	 * Section for the PGS2 and PAGS codes. Each row is hidden when its value is null or empty,
	 * account and reference numbers go through formatNumberToGroupBy3, and the currency is written
	 * only together with a non-null amount.
	 */
	private void formatFieldsPGS2(OperationDetail details) {
		View layout = sv.findViewById(R.id.layoutPGS2);
		layout.setVisibility(LinearLayout.VISIBLE);

		String debitAccount = details.getContaDebitar();
		String entity = details.getEntidade();
		String reference = details.getReferencia();
		BigDecimal value = details.getValor();
		String currency = details.getMoeda();

		View debitAccountLayout = layout.findViewById(R.id.layoutDebitAccount);
		TextView debitAccountText = (TextView) layout.findViewById(R.id.textViewDebitAccountValue);
		// A row is only ever hidden here, never set visible, so its shown state comes from the
		// layout.
		if (debitAccount != null && debitAccount.length() > 0) {
			debitAccountText.setText(FormatterClass.formatNumberToGroupBy3(debitAccount));
		} else {
			debitAccountLayout.setVisibility(View.GONE);
		}

		View entityLayout = layout.findViewById(R.id.layoutEntity);
		TextView entityText = (TextView) layout.findViewById(R.id.textViewEntityValue);
		if (entity != null && entity.length() > 0) {
			entityText.setText(entity);
		} else {
			entityLayout.setVisibility(View.GONE);
		}

		View referenceLayout = layout.findViewById(R.id.layoutReference);
		TextView referenceText = (TextView) layout.findViewById(R.id.textViewReferenceValue);
		if (reference != null && reference.length() > 0) {
			referenceText.setText(FormatterClass.formatNumberToGroupBy3(reference));
		} else {
			referenceLayout.setVisibility(View.GONE);
		}

		View valueLayout = layout.findViewById(R.id.layoutValue);
		TextView valueText = (TextView) layout.findViewById(R.id.textViewTransferValueValue);
		TextView currencyText = (TextView) layout.findViewById(R.id.textViewTransferValueCurrency);
		// The amount row is hidden only for a null value; a zero amount is still displayed.
		if (value != null) {
			valueText.setText(FormatterClass.formatNumberToDisplay(value));
			currencyText.setText(currency);
		} else {
			valueLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * PTFI section, using the same hide-when-null-or-empty rule over more rows. Account numbers
	 * are grouped by three, dates use formatDateToDisplay, and the remaining text values are shown
	 * as given.
	 */
	private void formatFieldsPTFI(OperationDetail details) {
		View layout = sv.findViewById(R.id.layoutPTFI);
		layout.setVisibility(LinearLayout.VISIBLE);

		String debitAccount = details.getContaDebitar();
		String creditAccount = details.getContaCreditar();
		String creditAccountHolder = details.getNomeTitular1();
		String description = details.getDescricao();
		String transferType = details.getTipoTransf();
		String transferDate = details.getDataTransf();
		String dueDate = details.getDataVencimento();
		String periodicity = details.getPeriod();
		String notificationEmail = details.getEmail();
		BigDecimal value = details.getValor();
		String currency = details.getMoeda();

		View debitAccountLayout = layout.findViewById(R.id.layoutDebitAccount);
		TextView debitAccountText = (TextView) layout.findViewById(R.id.textViewDebitAccountValue);
		if (debitAccount != null && debitAccount.length() > 0) {
			debitAccountText.setText(FormatterClass.formatNumberToGroupBy3(debitAccount));
		} else {
			debitAccountLayout.setVisibility(View.GONE);
		}

		View creditAccountLayout = layout.findViewById(R.id.layoutCreditAccount);
		TextView creditAccountText = (TextView) layout.findViewById(R.id.textViewCreditAccountValue);
		if (creditAccount != null && creditAccount.length() > 0) {
			creditAccountText.setText(FormatterClass.formatNumberToGroupBy3(creditAccount));
		} else {
			creditAccountLayout.setVisibility(View.GONE);
		}

		View creditAccountHolderLayout = layout
				.findViewById(R.id.layoutCreditAccountHolder);
		TextView creditAccountHolderText = (TextView) layout
				.findViewById(R.id.textViewCreditAccountHolderValue);
		// The holder name is shown unformatted.
		if (creditAccountHolder != null && creditAccountHolder.length() > 0) {
			creditAccountHolderText.setText(creditAccountHolder);
		} else {
			creditAccountHolderLayout.setVisibility(View.GONE);
		}

		View valueLayout = layout.findViewById(R.id.layoutValue);
		TextView valueText = (TextView) layout.findViewById(R.id.textViewTransferValueValue);
		TextView currencyText = (TextView) layout.findViewById(R.id.textViewTransferValueCurrency);
		if (value != null) {
			valueText.setText(FormatterClass.formatNumberToDisplay(value));
			currencyText.setText(currency);
		} else {
			valueLayout.setVisibility(View.GONE);
		}

		View descriptionLayout = layout.findViewById(R.id.layoutDebitDescription);
		TextView descriptionText = (TextView) layout
				.findViewById(R.id.textViewDebitDescriptionValue);
		if (description != null && description.length() > 0) {
			descriptionText.setText(description);
		} else {
			descriptionLayout.setVisibility(View.GONE);
		}

		View transferTypeLayout = layout.findViewById(R.id.layoutTransferType);
		TextView transferTypeText = (TextView) layout.findViewById(R.id.textViewTransferTypeValue);
		if (transferType != null && transferType.length() > 0) {
			transferTypeText.setText(transferType);
		} else {
			transferTypeLayout.setVisibility(View.GONE);
		}

		View transferDateLayout = layout.findViewById(R.id.layoutTransferDate);
		TextView transferDateText = (TextView) layout.findViewById(R.id.textViewTransferDateValue);
		// Transfer and due dates go through formatDateToDisplay, unlike the header dates, which
		// use formatDateTimeToDisplay.
		if (transferDate != null && transferDate.length() > 0) {
			transferDateText.setText(FormatterClass.formatDateToDisplay(transferDate));
		} else {
			transferDateLayout.setVisibility(View.GONE);
		}

		View dueDateLayout = layout.findViewById(R.id.layoutDueDate);
		TextView dueDateText = (TextView) layout.findViewById(R.id.textViewDueDateValue);
		if (dueDate != null && dueDate.length() > 0) {
			dueDateText.setText(FormatterClass.formatDateToDisplay(dueDate));
		} else {
			dueDateLayout.setVisibility(View.GONE);
		}

		View periodicityLayout = layout.findViewById(R.id.layoutPeriodicity);
		TextView periodicityText = (TextView) layout.findViewById(R.id.textViewPeriodicityValue);
		if (periodicity != null && periodicity.length() > 0) {
			periodicityText.setText(periodicity);
		} else {
			periodicityLayout.setVisibility(View.GONE);
		}

		View notificationEmailLayout = layout.findViewById(R.id.layoutNotificationEmail);
		TextView notificationEmailText = (TextView) layout
				.findViewById(R.id.textViewNotificationEmailValue);
		if (notificationEmail != null && notificationEmail.length() > 0) {
			notificationEmailText.setText(notificationEmail);
		} else {
			notificationEmailLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * PTFO section, following the same pattern as formatFieldsPTFI. The destination value is
	 * formatted with formatNumberToNib instead of being grouped by three, and beneficiary name and
	 * two description rows take the place of the credit account and holder rows.
	 */
	private void formatFieldsPTFO(OperationDetail details) {
		View layout = sv.findViewById(R.id.layoutPTFO);
		layout.setVisibility(LinearLayout.VISIBLE);

		String debitAccount = details.getContaDebitar();
		String destinationNIB = details.getNibDest();
		String beneficiaryName = details.getNomeBenef();
		String orderDescription = details.getDescricaoOrd();
		String beneficiaryDescription = details.getDescricaoBenef();
		String transferType = details.getTipoTransf();
		String transferDate = details.getDataTransf();
		String dueDate = details.getDataVencimento();
		String periodicity = details.getPeriod();
		String notificationEmail = details.getEmail();
		BigDecimal value = details.getValor();
		String currency = details.getMoeda();

		View debitAccountLayout = layout.findViewById(R.id.layoutDebitAccount);
		TextView debitAccountText = (TextView) layout.findViewById(R.id.textViewDebitAccountValue);
		if (debitAccount != null && debitAccount.length() > 0) {
			debitAccountText.setText(FormatterClass.formatNumberToGroupBy3(debitAccount));
		} else {
			debitAccountLayout.setVisibility(View.GONE);
		}

		View destinationNIBLayout = layout.findViewById(R.id.layoutDestinationNib);
		TextView destinationNIBText = (TextView) layout
				.findViewById(R.id.textViewDestinationNibValue);
		if (destinationNIB != null && destinationNIB.length() > 0) {
			// Only this field uses the NIB formatter; the debit account above still uses grouping
			// by three.
			destinationNIBText.setText(FormatterClass.formatNumberToNib(destinationNIB));

		} else {
			destinationNIBLayout.setVisibility(View.GONE);
		}

		View valueLayout = layout.findViewById(R.id.layoutValue);
		TextView valueText = (TextView) layout.findViewById(R.id.textViewTransferValueValue);
		TextView currencyText = (TextView) layout.findViewById(R.id.textViewTransferValueCurrency);
		if (value != null) {
			valueText.setText(FormatterClass.formatNumberToDisplay(value));
			currencyText.setText(currency);
		} else {
			valueLayout.setVisibility(View.GONE);
		}

		View beneficiaryNameLayout = layout.findViewById(R.id.layoutBeneficiaryName);
		TextView beneficiaryNameText = (TextView) layout
				.findViewById(R.id.textViewBeneficiaryNameValue);
		if (beneficiaryName != null && beneficiaryName.length() > 0) {
			beneficiaryNameText.setText(beneficiaryName);
		} else {
			beneficiaryNameLayout.setVisibility(View.GONE);
		}

		View orderDescriptionLayout = layout.findViewById(R.id.layoutOrderDescription);
		TextView orderDescriptionText = (TextView) layout
				.findViewById(R.id.textViewOrderDescriptionValue);
		if (orderDescription != null && orderDescription.length() > 0) {
			orderDescriptionText.setText(orderDescription);
		} else {
			orderDescriptionLayout.setVisibility(View.GONE);
		}

		View beneficiaryDescriptionLayout = layout
				.findViewById(R.id.layoutBeneficiaryDescription);
		TextView beneficiaryDescriptionText = (TextView) layout
				.findViewById(R.id.textViewBeneficiaryDescriptionValue);
		if (beneficiaryDescription != null && beneficiaryDescription.length() > 0) {
			beneficiaryDescriptionText.setText(beneficiaryDescription);
		} else {
			beneficiaryDescriptionLayout.setVisibility(View.GONE);
		}

		View transferTypeLayout = layout.findViewById(R.id.layoutTransferType);
		TextView transferTypeText = (TextView) layout.findViewById(R.id.textViewTransferTypeValue);
		if (transferType != null && transferType.length() > 0) {
			transferTypeText.setText(transferType);
		} else {
			transferTypeLayout.setVisibility(View.GONE);
		}

		View transferDateLayout = layout.findViewById(R.id.layoutTransferDate);
		TextView transferDateText = (TextView) layout.findViewById(R.id.textViewTransferDateValue);
		if (transferDate != null && transferDate.length() > 0) {
			transferDateText.setText(FormatterClass.formatDateToDisplay(transferDate));
		} else {
			transferDateLayout.setVisibility(View.GONE);
		}

		View dueDateLayout = layout.findViewById(R.id.layoutDueDate);
		TextView dueDateText = (TextView) layout.findViewById(R.id.textViewDueDateValue);
		if (dueDate != null && dueDate.length() > 0) {
			dueDateText.setText(FormatterClass.formatDateToDisplay(dueDate));
		} else {
			dueDateLayout.setVisibility(View.GONE);
		}

		View periodicityLayout = layout.findViewById(R.id.layoutPeriodicity);
		TextView periodicityText = (TextView) layout.findViewById(R.id.textViewPeriodicityValue);
		if (periodicity != null && periodicity.length() > 0) {
			periodicityText.setText(periodicity);
		} else {
			periodicityLayout.setVisibility(View.GONE);
		}

		View notificationEmailLayout = layout.findViewById(R.id.layoutNotificationEmail);
		TextView notificationEmailText = (TextView) layout
				.findViewById(R.id.textViewNotificationEmailValue);
		if (notificationEmail != null && notificationEmail.length() > 0) {
			notificationEmailText.setText(notificationEmail);
		} else {
			notificationEmailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * TFCD section with three rows: debit account, credit account and amount, each hidden when
	 * missing.
	 */
	private void formatFieldsTFCD(OperationDetail details) {
		View layout = sv.findViewById(R.id.layoutTFCD);
		layout.setVisibility(LinearLayout.VISIBLE);

		String from = details.getContaDebitar();
		String to = details.getContaCreditar();
		BigDecimal value = details.getValor();
		String currency = details.getMoeda();

		View debitAccountLayout = layout.findViewById(R.id.layoutDebitAccount);
		TextView debitAccountText = (TextView) layout.findViewById(R.id.textViewDebitAccountValue);
		if (from != null && from.length() > 0) {
			debitAccountText.setText(FormatterClass.formatNumberToGroupBy3(from));
		} else {
			debitAccountLayout.setVisibility(View.GONE);
		}

		View creditAccountLayout = layout.findViewById(R.id.layoutCreditAccount);
		TextView creditAccountText = (TextView) layout.findViewById(R.id.textViewCreditAccountValue);
		if (to != null && to.length() > 0) {
			creditAccountText.setText(FormatterClass.formatNumberToGroupBy3(to));
		} else {
			creditAccountLayout.setVisibility(View.GONE);
		}

		View valueLayout = layout.findViewById(R.id.layoutValue);
		TextView valueText = (TextView) layout.findViewById(R.id.textViewTransferValueValue);
		TextView currencyText = (TextView) layout.findViewById(R.id.textViewTransferValueCurrency);
		if (value != null) {
			valueText.setText(FormatterClass.formatNumberToDisplay(value));
			currencyText.setText(currency);
		} else {
			valueLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * CREC section. Most rows use StringUtils.isNotBlank, so a value made only of spaces also
	 * hides its row. From the phone number onward, each row sets VISIBLE as well as GONE, so its
	 * state does not depend on the layout default.
	 */
	private void formatFieldsCREC(OperationDetail details) {
		View layout = sv.findViewById(R.id.layoutCREC);
		layout.setVisibility(LinearLayout.VISIBLE);

		String from = details.getContaDebitar();
		String entity = details.getEntidade();
		String description = details.getDescricaoRecarga();
		BigDecimal value = details.getValor();
		String currency = details.getMoeda();
		String phoneNumber = details.getTelefone();
		String additionalField = details.getCampoAdicional();
		String additionalFieldValue = details.getValorAdicional();
		String responseReference = details.getReferenciaRecarga();
		String responseVoucherCode = details.getCodigoRecarga();
		String responseElectricityValue = details.getValorEnergia();
		String responseVat = details.getIva();
		String responseDebt = details.getDivida();
		String responseRadioRate = details.getTaxaRadio();
		String responseGarbageRate = details.getTaxaLixo();
		String responseEnergy = details.getEnergia();
		String responsePaymentReference = details.getReferenciaPagamento();
		String responsePayementReceipt = details.getNumeroRecibo();

		View debitAccountLayout = layout.findViewById(R.id.layoutDebitAccount);
		TextView debitAccountText = (TextView) layout.findViewById(R.id.textViewDebitAccountValue);
		// The debit account alone keeps the null-and-length check, so an account made only of
		// spaces would still be shown.
		if (from != null && from.length() > 0) {
			debitAccountText.setText(FormatterClass.formatNumberToGroupBy3(from));
		} else {
			debitAccountLayout.setVisibility(View.GONE);
		}

		View entityLayout = layout.findViewById(R.id.layoutEntity);
		TextView entityText = (TextView) layout.findViewById(R.id.textViewEntityValue);
		if (StringUtils.isNotBlank(entity)) {
			entityText.setText(entity);
		} else {
			entityLayout.setVisibility(View.GONE);
		}

		View voucherDescriptionLayout = layout.findViewById(R.id.layoutVoucherDescription);
		TextView voucherDescriptionText = (TextView) layout
				.findViewById(R.id.textViewVoucherDescriptionValue);
		if (StringUtils.isNotBlank(description)) {
			voucherDescriptionText.setText(description);
		} else {
			voucherDescriptionLayout.setVisibility(View.GONE);
		}

		// The purchase amount has no hide branch. With a null value, neither the amount nor the
		// currency text is written and the row stays as the layout has it.
		TextView valueText = (TextView) layout.findViewById(R.id.textViewPurchaseValueValue);
		TextView currencyText = (TextView) layout.findViewById(R.id.textViewPurchaseValueCurrency);
		if (value != null) {
			valueText.setText(FormatterClass.formatNumberToDisplay(value));
			currencyText.setText(currency);
		}

		View phoneNumberLayout = layout.findViewById(R.id.layoutPhoneNumber);
		TextView phoneNumberText = (TextView) layout.findViewById(R.id.textViewPhoneNumberValue);
		if (StringUtils.isNotBlank(phoneNumber)) {
			phoneNumberText.setText(phoneNumber);
			phoneNumberLayout.setVisibility(View.VISIBLE);
		} else {
			phoneNumberLayout.setVisibility(View.GONE);
		}

		View additionalFieldLayout = layout.findViewById(R.id.layoutAdditionalField);
		TextView additionalFieldLabel = (TextView) layout
				.findViewById(R.id.textViewAdditionalFieldLabel);
		TextView additionalFieldValueText = (TextView) layout
				.findViewById(R.id.textViewAdditionalFieldValue);
		if (StringUtils.isNotBlank(additionalField)) {
			// The label is looked up as a string resource named after the trimmed, lower-cased
			// field plus "_label". getIdentifier returns 0 when there is no such resource, and the
			// trimmed raw name is used instead. Example: " ABC " looks up abc_label, and without
			// that resource the label reads "ABC".
			int fieldId = getResources().getIdentifier(
					additionalField.trim().toLowerCase() + "_label", "string",
					fa.getPackageName());
			additionalFieldLabel.setText(fieldId == 0 ? additionalField.trim() : getResources()
					.getString(fieldId));
			// The value is written as given, without a blank check of its own.
			additionalFieldValueText.setText(additionalFieldValue);
			additionalFieldLayout.setVisibility(View.VISIBLE);
		} else {
			additionalFieldLayout.setVisibility(View.GONE);
		}

		View responseReferenceLayout = layout.findViewById(R.id.layoutResponseReference);
		TextView responseReferenceText = (TextView) layout
				.findViewById(R.id.textViewResponseReferenceValue);
		// The reference row is shown only when there is no voucher code. Example: reference R with
		// a blank code shows R; reference R with code C hides R, and only C appears in the row
		// below.
		if (StringUtils.isNotBlank(responseReference) && StringUtils.isBlank(responseVoucherCode)) {
			responseReferenceText.setText(responseReference);
			responseReferenceLayout.setVisibility(View.VISIBLE);
		} else {
			responseReferenceLayout.setVisibility(View.GONE);
		}

		View responseVoucherCodeLayout = layout.findViewById(R.id.layoutResponseVoucherCode);
		TextView responseVoucherCodeText = (TextView) layout
				.findViewById(R.id.textViewResponseVoucherCodeValue);
		if (StringUtils.isNotBlank(responseVoucherCode)) {
			responseVoucherCodeText.setText(responseVoucherCode);
			responseVoucherCodeLayout.setVisibility(View.VISIBLE);
		} else {
			responseVoucherCodeLayout.setVisibility(View.GONE);
		}

		// This row and the ones after it follow one rule: a non-blank string is shown as given,
		// with no formatting, and anything else hides the row.
		View responseElectricityValueLayout = layout
				.findViewById(R.id.layoutResponseElectricityValue);
		TextView responseElectricityValueText = (TextView) layout
				.findViewById(R.id.textViewResponseElectricityValueValue);
		if (StringUtils.isNotBlank(responseElectricityValue)) {
			responseElectricityValueText.setText(responseElectricityValue);
			responseElectricityValueLayout.setVisibility(View.VISIBLE);
		} else {
			responseElectricityValueLayout.setVisibility(View.GONE);
		}

		View responseVatLayout = layout.findViewById(R.id.layoutResponseVat);
		TextView responseVatText = (TextView) layout.findViewById(R.id.textViewResponseVatValue);
		if (StringUtils.isNotBlank(responseVat)) {
			responseVatText.setText(responseVat);
			responseVatLayout.setVisibility(View.VISIBLE);
		} else {
			responseVatLayout.setVisibility(View.GONE);
		}

		View responseDebtLayout = layout.findViewById(R.id.layoutResponseDebt);
		TextView responseDebtText = (TextView) layout.findViewById(R.id.textViewResponseDebtValue);
		if (StringUtils.isNotBlank(responseDebt)) {
			responseDebtText.setText(responseDebt);
			responseDebtLayout.setVisibility(View.VISIBLE);
		} else {
			responseDebtLayout.setVisibility(View.GONE);
		}

		View responseRadioRateLayout = layout.findViewById(R.id.layoutResponseRadioRate);
		TextView responseRadioRateText = (TextView) layout
				.findViewById(R.id.textViewResponseRadioRateValue);
		if (StringUtils.isNotBlank(responseRadioRate)) {
			responseRadioRateText.setText(responseRadioRate);
			responseRadioRateLayout.setVisibility(View.VISIBLE);
		} else {
			responseRadioRateLayout.setVisibility(View.GONE);
		}

		View responseGarbageRateLayout = layout.findViewById(R.id.layoutResponseGarbageRate);
		TextView responseGarbageRateText = (TextView) layout
				.findViewById(R.id.textViewResponseGarbageRateValue);
		if (StringUtils.isNotBlank(responseGarbageRate)) {
			responseGarbageRateText.setText(responseGarbageRate);
			responseGarbageRateLayout.setVisibility(View.VISIBLE);
		} else {
			responseGarbageRateLayout.setVisibility(View.GONE);
		}

		View responseEnergyLayout = layout.findViewById(R.id.layoutResponseEnergy);
		TextView responseEnergyText = (TextView) layout
				.findViewById(R.id.textViewResponseEnergyValue);
		if (StringUtils.isNotBlank(responseEnergy)) {
			responseEnergyText.setText(responseEnergy);
			responseEnergyLayout.setVisibility(View.VISIBLE);
		} else {
			responseEnergyLayout.setVisibility(View.GONE);
		}

		View responsePaymentReferenceLayout = layout
				.findViewById(R.id.layoutResponsePaymentReference);
		TextView responsePaymentReferenceText = (TextView) layout
				.findViewById(R.id.textViewResponsePaymentReferenceValue);
		if (StringUtils.isNotBlank(responsePaymentReference)) {
			responsePaymentReferenceText.setText(responsePaymentReference);
			responsePaymentReferenceLayout.setVisibility(View.VISIBLE);
		} else {
			responsePaymentReferenceLayout.setVisibility(View.GONE);
		}

		View responsePaymentReceiptLayout = layout
				.findViewById(R.id.layoutResponsePaymentReceipt);
		TextView responsePaymentReceiptText = (TextView) layout
				.findViewById(R.id.textViewResponsePaymentReceiptValue);
		if (StringUtils.isNotBlank(responsePayementReceipt)) {
			responsePaymentReceiptText.setText(responsePayementReceipt);
			responsePaymentReceiptLayout.setVisibility(View.VISIBLE);
		} else {
			responsePaymentReceiptLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Requests the proof document from the relative path priv/operproof? with data holding logId
	 * and the display date. The result goes to a new OperationProofSpiceRequestListener.
	 */
	private void getOperationProof(String[] data) {

		GetPdfSpiceRequest request = new GetPdfSpiceRequest<>(
				ResponseOperationProof.class, fa.getSupportFragmentManager(), data,
				"priv/operproof?", getContext());
		// The retry policy is cleared, so a failed request goes straight to onRequestFailure
		// instead of being retried.
		request.setRetryPolicy(null);

		spiceManager.execute(request,
				new OperationProofSpiceRequestListener());

	}

	/**
	 * A result counts as success only when it is non-null and its type is null. Anything else,
	 * including a null result, goes to ErrorHandler with the activity.
	 */
	private void onRequestOperationProofComplete(ResponseOperationProof result) {
		if (result != null && result.getType() == null) {
			PdfReader.openPdf(result.getFile(), getContext());
		} else
			ErrorHandler.handlePrivateError(result, fa);
	}

	/**
	 * Listener for the proof request. It also implements RequestProgressListener so progress
	 * updates reach LoadingFragmentHandler, and it is reused in onCreate for a proof request that
	 * is still pending.
	 */
	private final class OperationProofSpiceRequestListener implements
			RequestProgressListener, RequestListener<ResponseOperationProof> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Transport failures pass a null response, the fragment and the exception. This is a
			// different ErrorHandler overload from the one used when a response arrives with a
			// type set.
			ErrorHandler.handlePrivateError(null, OperationDetailsFragmentTablet.this,
					spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			// Each progress update is forwarded together with this fragment.
			LoadingFragmentHandler.handleProgress(progress, OperationDetailsFragmentTablet.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof result) {
			onRequestOperationProofComplete(result);
		}
	}

	/**
	 * Sends a freshly built RequestTransactionTypesList, with no fields set in this method, to
	 * json/pub/gen/trx/lst through BasePostSpiceRequest. The result goes to
	 * TransactionsTypesListSpiceRequestListener.
	 */
	private void getTransactionTypesList() {
		Class<ResponseTransactionsTypesList> clazz = ResponseTransactionsTypesList.class;
		RequestTransactionTypesList type = new RequestTransactionTypesList();
		String completeUrl = "json/pub/gen/trx/lst";

		BasePostSpiceRequest<ResponseTransactionsTypesList> transactionsTypesList = new BasePostSpiceRequest<>(
				clazz, type, fa.getSupportFragmentManager(), completeUrl);
		// As with the proof request, the retry policy is cleared, so a single failure reaches the
		// error handler.
		transactionsTypesList.setRetryPolicy(null);

		spiceManager.execute(transactionsTypesList,
				new TransactionsTypesListSpiceRequestListener());
	}

	/**
	 * Success path of the type-list request. The same type-null rule as for the proof decides
	 * success, and only on success does the dialog become visible.
	 */
	public void onRequestTransactionsTypesListComplete(ResponseTransactionsTypesList result) {
		if (result != null && result.getType() == null) {
			// Each successful response also replaces the Server stored in the PersistentData
			// singleton, an effect that reaches beyond this dialog.
			Server server = new Server(result);
			PersistentData.getSingleton().setServer(server);
			filteredTrxList = (ArrayList<TransactionType>) result.getTrxList();
			// The list must be stored first, because formatFields reads it to resolve the type
			// name and the proof-button visibility.
			formatFields();

			// Shown only after every field is filled; on the error branch the view stays hidden.
			sv.setVisibility(View.VISIBLE);

		} else {
			// A response with its type set, or a null response, is handed to ErrorHandler with the
			// activity, and the fields are never filled.
			ErrorHandler.handlePrivateError(result, fa);
		}
	}

	/**
	 * Listener for the type-list request. Success is routed to
	 * onRequestTransactionsTypesListComplete, and failure and progress are handled the same way as
	 * for the proof request.
	 */
	private final class TransactionsTypesListSpiceRequestListener implements
			RequestProgressListener, RequestListener<ResponseTransactionsTypesList> {

		@Override
		public void onRequestSuccess(ResponseTransactionsTypesList response) {
			onRequestTransactionsTypesListComplete(response);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, OperationDetailsFragmentTablet.this,
					spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, OperationDetailsFragmentTablet.this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores response and logId from the bundle the two-argument constructor stored. This
		// runs before onCreateView, so the values are in place before any formatting.
		response = (ResponseOperationDetail) getArguments().getSerializable(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG);
		logId = getArguments().getString(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG);
		// The manager must be started here, before onCreateView executes the type-list request
		// through it.
		spiceManager.start(getActivity());
		// Attaches a proof listener to a proof request of that response class that is still
		// pending, with a null cache key. Its result then still reaches this fragment.
		spiceManager.addListenerIfPending(ResponseOperationProof.class, null,
				new OperationProofSpiceRequestListener());

	}

	@Override
	public void onDestroy() {
		// shouldStop runs only if the manager was started, which pairs it with the start call in
		// onCreate.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

}
