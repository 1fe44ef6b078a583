/*
 * Shows the confirmation step of a same-bank transfer on a tablet. It fills the screen from the
 * transfer request, then uses the simulation response to pick how the user confirms: an OTP token
 * step when reqCred2 has type "3" or "4", a PIN pad when reqCred has type "1", or a single confirm
 * button. A confirm click either sends an operation authorization with the typed token, which then
 * leads to the PIN pad or to execution, or sends the execution request directly. All requests run
 * on one RoboSpice SpiceManager that is started in onCreate and stopped in onDestroy. Every
 * outcome ends in shared handlers that either replace this fragment with the done fragment or pop
 * the back stack.
 */
package mz.co.bci.banking.Private.Transfers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestInternalTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseInternalTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseInternalTransferSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

import org.apache.commons.lang3.StringUtils;

public class TransfersSameBankConfirmationFragmentTablet extends Fragment {

	protected final String TAG = "TransfersSameBankConfirmationFragment";

	private Private2Activity activity;
	private LinearLayout layout;
	private PinMenu		 pinMenu;
	/**
	 * True while the token step is pending. Confirm clicks read it at click time, so while it is
	 * set they send the operation authorization instead of the execution. onResume sets it and a
	 * successful authorization clears it.
	 */
	private boolean		 isOperAuth	= false;
	/**
	 * Set once the token has been accepted. onResume checks it so that a later resume does not
	 * show the token step again.
	 */
	private boolean		 operAuthDone	= false;
	/**
	 * Holds whatever ActivitiesWorkFlow.shownFragment returns, cast to the menu fragment type. It
	 * can be null, so every use is guarded.
	 */
	private TransfersMenuFragmentTablet TransfersMenuFragmentTablet;

	private LinearLayout smsConfirmationLayout;
	private EditText	 smsTokenEt;
	private Button 		 newSmsTokenBtn;
	private Button 		 newEmailTokenBtn;

	/**
	 * Created with the fragment and shared by the execution, authorization and new-token requests.
	 * Requests sent before onCreate starts it would not run.
	 */
	private final SpiceManager	   spiceManager		  = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	/**
	 * Changed in place before each request: the simulation's oprId and a filled credential are
	 * written into it before execution or a new-token request.
	 */
	private RequestInternalTransfer		requestTransfer;
	/**
	 * The simulation result. Its reqCred and reqCred2 decide which confirmation controls appear,
	 * and its oprId is sent with every later request.
	 */
	private ResponseInternalTransferSimulation	responseTransfer;

	/**
	 * Used when the system recreates the fragment. The fields are then restored from the arguments
	 * in onCreate.
	 */
	public TransfersSameBankConfirmationFragmentTablet() {
	}

	public TransfersSameBankConfirmationFragmentTablet(RequestInternalTransfer requestTransfer,
			ResponseInternalTransferSimulation responseTransfer) {
		this.requestTransfer = requestTransfer;
		this.responseTransfer = responseTransfer;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, TAG + " onCreate");

		activity = (Private2Activity) super.getActivity();

		// A layout kept from an earlier view creation may still be attached to its old parent. It
		// is detached first so the old view is not left hanging on that parent when a new one is
		// inflated.
		if (layout != null) {
			ViewGroup parent = (ViewGroup) layout.getParent();
			if (parent != null)
				parent.removeView(layout);
		}

		// Inflated with attachToRoot false, so the container attaches the returned view.
		layout = (LinearLayout) inflater.inflate(R.layout.transfers_same_bank_confirmation_fragment_layout, container, false);

		return layout;
	}

	@Override
	public void onResume() {
		Log.d(TAG, TAG + " onResume");
		super.onResume();

		// Runs on every resume and rebuilds the title, the request fields, the step indicator and
		// the confirmation controls. The rebuild starts from the current values of the flags.
		ActionBarTitle.setActionBarTitle(activity, this.getResources().getString(R.string.transfers_common_title),
				this.getResources().getString(R.string.transfers_same_bank));
		formatConfirmationFields(requestTransfer);
		formatTopMenu();

		// Looked up in the activity's view hierarchy, not in this fragment's layout. The same
		// applies to the PIN layout below.
		smsConfirmationLayout = (LinearLayout) getActivity().findViewById(R.id.sms_confirmation_layout);

		// While this confirmation is shown, the transfer buttons of the menu fragment the nav
		// host shows are disabled.
		TransfersMenuFragmentTablet = (mz.co.bci.banking.Private.Transfers.TransfersMenuFragmentTablet) ActivitiesWorkFlow.shownFragment(activity);
		// The cast lets null through unchanged, so this check covers a nav host that shows no
		// fragment.
		if (TransfersMenuFragmentTablet != null)
			TransfersMenuFragmentTablet.disableTransferButtons();

		// Token branch. Example: reqCred2 has type "4" and reqCred has type "1", with operAuthDone
		// false. The token entry shows first and the new-SMS container is hidden. After the token
		// is accepted the PIN pad appears. Later resumes skip this branch and take the PIN branch.
		if (!operAuthDone && responseTransfer != null && responseTransfer.getReqCred2() != null
				&& responseTransfer.getReqCred2().getType() != null
				&& (responseTransfer.getReqCred2().getType().equals("3")
						|| responseTransfer.getReqCred2().getType().equals("4"))) {
			isOperAuth = true;

			formatReqCred2();

			Button confirmButton = (Button) smsConfirmationLayout.findViewById(R.id.confirmButton);

			initButtonConfirmEvent(confirmButton);
			// Only type "4" hides the new_sms_container, which lives in this fragment's own
			// layout.
			if (responseTransfer.getReqCred2().getType().equals("4")) {
				layout.findViewById(R.id.new_sms_container).setVisibility(View.GONE);
			}
		} else if (responseTransfer != null && responseTransfer.getReqCred() != null
				&& responseTransfer.getReqCred().getType() != null
				&& responseTransfer.getReqCred().getType().equals("1")) {

			// PIN branch. A PIN pad is built from reqCred's val, and getInternalTransferExecution
			// later reads the PIN from it.
			LinearLayout pinConfirmationLayout = (LinearLayout) getActivity().findViewById(R.id.pin_confirmation_layout);
			pinConfirmationLayout.setVisibility(View.VISIBLE);
			pinMenu = new PinMenu(activity);
			pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

			Button confirmButton = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
			initButtonConfirmEvent(confirmButton);

		} else {

			// No credential UI is shown. Execution still fills a credential whenever reqCred has
			// both a type and a key, with a null PIN because no pad was built.
			Button singleButtonConfirm = (Button) layout.findViewById(R.id.singleButtonConfirm);
			singleButtonConfirm.setVisibility(View.VISIBLE);
			initButtonConfirmEvent(singleButtonConfirm);
		}

	}

	/**
	 * Setting a listener replaces any earlier one, so rebinding the same button after
	 * authorization leaves just one handler on it.
	 */
	private void initButtonConfirmEvent(Button confirmButton) {
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOperAuth) {
					getInternalTransferExecution(responseTransfer);
				} else {
					// The token is checked only for an empty string. Whitespace counts as a token
					// and is sent as typed. An empty token shows an error dialog and sends
					// nothing.
					if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
						getOperAuth();
					} else {
						CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.error),
								getResources().getString(R.string.rsa_error_empty_token));
						dialog.show(getParentFragmentManager(), "error");
					}
				}

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {

			// Home finishes the whole activity; it does not step back to the previous fragment.
			activity.finish();
			return true;

		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Marks the second of three step indicators as the current one: only it gets the rounded
	 * background and white text.
	 */
	private void formatTopMenu() {
		TextView firstIndicator = (TextView) layout.findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);
		firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));

		TextView secondIndicator = (TextView) layout.findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		secondIndicator.setTextColor(getResources().getColor(R.color.white));

		TextView thirdIndicator = (TextView) layout.findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(null);
		thirdIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
	}

	private void formatConfirmationFields(RequestInternalTransfer requestTransfer) {
		TextView debitAccount = (TextView) layout.findViewById(R.id.textViewDebitAccountValue);
		debitAccount.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getDebAcc()));

		TextView creditAccount = (TextView) layout.findViewById(R.id.textViewCreditAccountValue);
		// getCreAcc must not be null. An empty credit account makes the screen show the NIB in its
		// place.
		if (!requestTransfer.getCreAcc().isEmpty()) {
			creditAccount.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getCreAcc()));
		} else {
			creditAccount.setText(FormatterClass.formatNumberToNib(requestTransfer.getNib()));
		}

		TextView transferValue = (TextView) layout.findViewById(R.id.textViewTransferValueValue);
		// The amount string is parsed as a BigDecimal, so a value that is not a number throws
		// here.
		transferValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestTransfer.getAmount())));

		TextView transferCurrency = (TextView) layout.findViewById(R.id.textViewTransferValueCurrency);
		transferCurrency.setText(requestTransfer.getCur());

		TextView theTransferConcept = (TextView) layout.findViewById(R.id.textViewDebitDescriptionValue);
		theTransferConcept.setText(requestTransfer.getDesc());

		TextView theRecipientNotification = (TextView) layout.findViewById(R.id.textViewCreditDescriptionValue);
		theRecipientNotification.setText(requestTransfer.getCreDesc());

		TextView theTransferDate = (TextView) layout.findViewById(R.id.textViewTransferDateValue);
		String transfDate = null;
		// A request without a transfer date is shown with today's date.
		if (requestTransfer.getTrfDate() == null) {
			transfDate = FormatterClass.getCurrentDateFormattedToDisplay();
		} else {
			transfDate = FormatterClass.formatDateToDisplay(requestTransfer.getTrfDate());
		}
		theTransferDate.setText(transfDate);

		TextView emailSend = (TextView) layout.findViewById(R.id.textViewNotificationEmailValue);
		emailSend.setText(requestTransfer.getEmail());

		LinearLayout justificationLayout = (LinearLayout) layout.findViewById(R.id.justificationLayout);
		// The justification row appears only for non-blank text. Text made only of whitespace
		// hides the row.
		if (requestTransfer.getJustification() != null
				&& StringUtils.isNotBlank(requestTransfer.getJustification())) {
			justificationLayout.setVisibility(View.VISIBLE);
			TextView justification = (TextView) layout.findViewById(R.id.justificationDescriptionValue);
			justification.setText(requestTransfer.getJustification());
		} else {
			justificationLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Sends the execution under the simulation's operation id. The credential is filled from
	 * reqCred plus the entered PIN (null when no PIN pad was built) only when reqCred has both a
	 * type and a key. Otherwise the credential is sent as null.
	 */
	private void getInternalTransferExecution(ResponseInternalTransferSimulation responseTransfer) {
		if (responseTransfer != null) {
			FilledCredential filledCredential = null;
			if (responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null
					&& responseTransfer.getReqCred().getKey() != null) {
				String credType = responseTransfer.getReqCred().getType();
				String credKey = responseTransfer.getReqCred().getKey();
				String credValue = pinMenu != null ? pinMenu.getPin() : null;
				filledCredential = new FilledCredential(credType, credKey, credValue);
			}
			// The simulation's oprId ties this execution to the simulated operation.
			requestTransfer.setOprId(responseTransfer.getOprId());
			requestTransfer.setFilledCred(filledCredential);
			BasePostSpiceRequest<ResponseInternalTransferExecution> loginRequest = new BasePostSpiceRequest<ResponseInternalTransferExecution>(
					ResponseInternalTransferExecution.class, requestTransfer, activity.getSupportFragmentManager(),
					"json/priv/trf/internal/exec");
			// With a null retry policy RoboSpice does not retry, so a failed execution is not sent
			// again automatically.
			loginRequest.setRetryPolicy(null);
			spiceManager.execute(loginRequest, new InternalTransferExecutionRequestListener());
		}

	}

	/**
	 * Handles execution results. It is also attached in onCreate to a pending execution request
	 * after the fragment is recreated.
	 */
	private final class InternalTransferExecutionRequestListener implements RequestProgressListener,
	RequestListener<ResponseInternalTransferExecution> {

		@Override
		public void onRequestSuccess(ResponseInternalTransferExecution responseInternalTransferExecution) {
			onRequestInternalTransferExecutionComplete(responseInternalTransferExecution);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// The typed PIN is cleared on failure, so a retry needs a fresh entry.
			if (pinMenu != null) {
				pinMenu.clearPin();
			}
			onRequestInternalTransferExecutionError(ErrorHandler.handlePrivateError(null,
					TransfersSameBankConfirmationFragmentTablet.this, spiceException));
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersSameBankConfirmationFragmentTablet.this);
		}
	}

	/**
	 * A result counts as success only when it is non-null and its type is null. A null result or a
	 * set type goes to the error path.
	 */
	public void onRequestInternalTransferExecutionComplete(ResponseInternalTransferExecution result) {

		boolean hasError = false;
		if (result != null && result.getType() == null) {

		} else {
			hasError = true;
		}

		if (hasError) {
			if (pinMenu != null)
				pinMenu.clearPin();

			onRequestInternalTransferExecutionError(ErrorHandler.handlePrivateError(result, this));
		} else {

			// On success this fragment is replaced by the done fragment, which gets the request
			// and the execution result.
			TransfersSameBankDoneFragmentTablet newFragment = new TransfersSameBankDoneFragmentTablet(requestTransfer,
					result);
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

			transaction.replace(R.id.content_frame_transfers, newFragment, "transfersSameBankDoneFragmentTablet");
			transaction.commit();
		}
	}

	/**
	 * Routes errors by code. UNKNOWN_RESULT shows the done fragment with a null result.
	 * BUSINESS_ERROR pops the back stack back to the previous step. Any other code leaves the
	 * screen as it is.
	 */
	public void onRequestInternalTransferExecutionError(ErrorStatus errorStatus) {
		if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
			TransfersSameBankDoneFragmentTablet newFragment = new TransfersSameBankDoneFragmentTablet(requestTransfer,
					null);
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

			transaction.replace(R.id.content_frame_transfers, newFragment, "transfersSameBankDoneFragmentTablet");
			transaction.commit();
		} else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
			TransfersSameBankConfirmationFragmentTablet.this.activity.getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments. The no-argument constructor sets none, so the fragment must be
		// created through the two-argument constructor or given the same arguments.
		requestTransfer = (RequestInternalTransfer) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		responseTransfer = (ResponseInternalTransferSimulation) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		spiceManager.start(getActivity());
		// After recreation, this reattaches a new listener to an execution request that is still
		// pending, so its result still reaches this fragment.
		spiceManager.addListenerIfPending(ResponseInternalTransferExecution.class, null,
				new InternalTransferExecutionRequestListener());
	}

	@Override
	public void onDestroy() {
		// Stops only a manager that was started.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Shows the token entry. The token field and both new-token buttons are found in the
	 * activity's hierarchy, and initOTPComponent must run after them because it sets their
	 * listeners.
	 */
	private void formatReqCred2() {
		smsConfirmationLayout.setVisibility(View.VISIBLE);

		smsTokenEt = (EditText) getActivity().findViewById(R.id.sms_token_et);
		newSmsTokenBtn = (Button) getActivity().findViewById(R.id.new_sms_token_btn);
		newEmailTokenBtn = (Button) getActivity().findViewById(R.id.new_email_token_btn);
		initOTPComponent();
	}

	private void initOTPComponent() {

		// Decides which new-token buttons are visible. Example: default method SMS and a stored
		// list holding EMAIL: SMS is shown and email hidden, then the list check shows email
		// again. With no default, only the SMS button is made visible and the email button keeps
		// its layout visibility.
		List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();

		AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton()
				.getDefaultAuthenticationMethod();

		final AuthenticationMethod SMS = AuthenticationMethod.getSMSInstance();
		final AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();

		newSmsTokenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNewOTP(SMS);
			}
		});
		newEmailTokenBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getNewOTP(EMAIL);
			};
		});

		if (defaultAuthenticationMethod != null) {
			if (SMS.getType() == defaultAuthenticationMethod.getType()) {
				newSmsTokenBtn.setVisibility(View.VISIBLE);
				newEmailTokenBtn.setVisibility(View.GONE);
			}

			if (EMAIL.getType() == defaultAuthenticationMethod.getType()) {
				newEmailTokenBtn.setVisibility(View.VISIBLE);
				newSmsTokenBtn.setVisibility(View.GONE);
			}

			// List membership can only show buttons again, never hide them. Each button stays
			// visible if either the default or the list names its method.
			if (authenticationMethods != null && hasMethod(SMS.getType(), authenticationMethods)) {
				newSmsTokenBtn.setVisibility(View.VISIBLE);
			}

			if (authenticationMethods != null && hasMethod(EMAIL.getType(), authenticationMethods)) {
				newEmailTokenBtn.setVisibility(View.VISIBLE);

			}
		} else {
			newSmsTokenBtn.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Linear scan that returns at the first method with a matching type. An empty list gives
	 * false.
	 */
	private boolean hasMethod(int methodType, List<AuthenticationMethod> authenticationMethods) {
		for (AuthenticationMethod someMethod : authenticationMethods) {
			if (someMethod.getType() == methodType) {
				return true;
			}
		}
		return false;
	}

	private void getOperAuth() {
		if (responseTransfer != null) {
			FilledCredential filledCredential = null;
			// The credential is built only when reqCred2 has a type. Its key may be null.
			// Otherwise a null credential is sent.
			if (responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null
					&& smsTokenEt != null) {
				String credType = responseTransfer.getReqCred2().getType();
				String credKey = responseTransfer.getReqCred2().getKey();
				String credValue = smsTokenEt.getText().toString();
				filledCredential = new FilledCredential(credType, credKey, credValue);
			}

			// The authorization is sent under the simulation's oprId, the same id the execution
			// uses later.
			RequestOperAuth request = new RequestOperAuth(responseTransfer.getOprId(), filledCredential);
			BasePostSpiceRequest<ResponseOperAuth> loginRequest = new BasePostSpiceRequest<ResponseOperAuth>(
					ResponseOperAuth.class, request, getParentFragmentManager(), "json/priv/rsa/oper/auth");
			loginRequest.setRetryPolicy(null);
			spiceManager.execute(loginRequest, new OperAuthRequestListener());
		}

	}

	private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {
		@Override
		public void onRequestSuccess(final ResponseOperAuth ob) {

			// A non-null response with a null type means the token was accepted. Both flags are
			// updated first, so clicks and later resumes skip the token step.
			if (ob != null && ob.getType() == null) {
				isOperAuth = false;
				operAuthDone = true;

				if (responseTransfer != null && responseTransfer.getReqCred() != null
						&& responseTransfer.getReqCred().getType() != null
						&& responseTransfer.getReqCred().getType().equals("1")) {
					// Swaps the token entry for the PIN pad. A new PinMenu replaces any earlier
					// one, and the confirm button is rebound to it.
					LinearLayout smsConfirmationLayout = (LinearLayout) activity
							.findViewById(R.id.sms_confirmation_layout);
					smsConfirmationLayout.setVisibility(View.GONE);

					LinearLayout pinConfirmationLayout = (LinearLayout) getActivity()
							.findViewById(R.id.pin_confirmation_layout);
					pinConfirmationLayout.setVisibility(View.VISIBLE);

					pinMenu = new PinMenu(activity);
					pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

					Button buttonConfirm = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
					initButtonConfirmEvent(buttonConfirm);
					return;
				} else {
					// Without a PIN requirement, the execution is sent right after authorization,
					// with no further click.
					getInternalTransferExecution(responseTransfer);
					return;
				}
			}

			// Reached for a null response or one with a type. It uses the same error routing as
			// execution, so a business error pops the back stack.
			onRequestInternalTransferExecutionError(ErrorHandler.handlePrivateError(ob, TransfersSameBankConfirmationFragmentTablet.this));
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			onRequestInternalTransferExecutionError(ErrorHandler.handlePrivateError(null,
					TransfersSameBankConfirmationFragmentTablet.this, spiceException));

		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersSameBankConfirmationFragmentTablet.this);
		}
	}

	private void getNewOTP(AuthenticationMethod authenticationMethod) {

		if (requestTransfer != null) {
			// Asks for a new challenge by resending the transfer with the chosen method type.
			// A requestTransfer without a FilledCred gets one with that type.
			requestTransfer.setOprId(responseTransfer.getOprId());
			if (requestTransfer.getFilledCred() == null) {
				// The method's int type is written as a decimal string into the credential type.
				// An existing credential keeps its key and value and only its type changes.
				requestTransfer.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
			} else {
				requestTransfer.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
			}
			// The challenge response has the simulation type, but only its type field is read. The
			// stored responseTransfer is not replaced.
			BasePostSpiceRequest<ResponseInternalTransferSimulation> request = new BasePostSpiceRequest<ResponseInternalTransferSimulation>(
					ResponseInternalTransferSimulation.class, requestTransfer, getParentFragmentManager(),
					"json/priv/trf/internal/chall");
			request.setRetryPolicy(null);
			spiceManager.execute(request, new NewSmsTokenRequestListener());
		}
	}

	private final class NewSmsTokenRequestListener implements RequestProgressListener,
			RequestListener<ResponseInternalTransferSimulation> {

		@Override
		public void onRequestSuccess(ResponseInternalTransferSimulation ob) {

			// A non-null type marks a server error and uses the shared error routing. A null
			// response falls through and is treated as a sent token.
			if (ob != null && ob.getType() != null) {
				onRequestInternalTransferExecutionError(ErrorHandler.handlePrivateError(ob,
						TransfersSameBankConfirmationFragmentTablet.this));
				return;
			}

			CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.success),
					getResources().getString(R.string.rsa_new_sms_sent));
            // While the app is in the background the success dialog is queued with
            // ErrorHandler.addToPendingDialogs instead of being shown at once.
            if (!ApplicationClass.isBackground){
                dialog.show(getParentFragmentManager(), "success");
            } else {
                ErrorHandler.addToPendingDialogs(dialog);
            }

		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			onRequestInternalTransferExecutionError(ErrorHandler.handlePrivateError(null,
                    TransfersSameBankConfirmationFragmentTablet.this, spiceException));

		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersSameBankConfirmationFragmentTablet.this);
		}
	}

}
