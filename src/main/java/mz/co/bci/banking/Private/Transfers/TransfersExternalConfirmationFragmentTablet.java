/*
 * Runs the confirmation step of an interbank transfer on tablets, using the transfer request and
 * the simulation response that are handed in through the constructor and restored from the
 * arguments in onCreate. onResume fills the summary fields and picks one of three confirmation
 * modes: a one-time token sent by SMS or email, a PIN pad, or a single confirm button. When a
 * token is needed it is checked first at the operation-auth endpoint, and the PIN or the transfer
 * follows only after that succeeds. The execution result either replaces this fragment with the
 * done fragment or is passed to ErrorHandler. The flags isOperAuth and operAuthDone, pinMenu and
 * smsTokenEt are shared between the lifecycle methods, the click handlers and the three request
 * listeners.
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
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestExternalTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseExternalTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseExternalTransferSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

import org.apache.commons.lang3.StringUtils;

public class TransfersExternalConfirmationFragmentTablet extends Fragment {

	protected final String TAG = "TransfersInterBankConfirmationFragment";

	private Private2Activity fa;
	private PinMenu pinMenu;
	private LinearLayout ll;

	private RequestExternalTransfer requestTransfer;
	private ResponseExternalTransferSimulation responseTransfer;
	/**
	 * One SpiceManager per fragment, started in onCreate and stopped in onDestroy; every request
	 * in this class is run through it, so requests can only be made between those two calls.
	 */
	private SpiceManager spiceManager = new SpiceManager(
			InMemorySpringAndroidSpiceService.class);

	/**
	 * True while the token step is on screen; the confirm click handler reads it at click time to
	 * choose between checking the token and executing the transfer.
	 */
	private boolean isOperAuth = false;
	/**
	 * Set once the token is accepted, so a later onResume skips the token step and goes on to the
	 * PIN or single-button mode.
	 */
	private boolean operAuthDone = false;

	private LinearLayout smsConfirmationLayout;
	private EditText smsTokenEt;
	private Button newSmsTokenBtn;
	private Button newEmailTokenBtn;

	/**
	 * Needed so the system can recreate the fragment; the fields are then filled from the
	 * arguments in onCreate.
	 */
	public TransfersExternalConfirmationFragmentTablet() {
	}

	public TransfersExternalConfirmationFragmentTablet(
			RequestExternalTransfer requestTransfer,
			ResponseExternalTransferSimulation responseTransfer) {
		this.requestTransfer = requestTransfer;
		this.responseTransfer = responseTransfer;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d(TAG, "TransfersSameBankConfirmationFragment onCreate");
		// The cast requires the host to be a Private2Activity; fa is used later for the title,
		// navigation and the PIN menu.
		fa = ((Private2Activity) getActivity());


		// Detaches a view left over from an earlier onCreateView from its old parent before a
		// fresh one is inflated and returned.
		if (ll != null) {
			ViewGroup parent = (ViewGroup) ll.getParent();
			if (parent != null)
				parent.removeView(ll);
		}

		ll = (LinearLayout) inflater.inflate(
				R.layout.transfers_external_confirmation_fragment_layout,
				container, false);

		return ll;
	}

	@Override
	public void onResume() {
		Log.d(TAG, "TransfersInterBankConfirmationFragment onResume");
		super.onResume();

		ActionBarTitle.setActionBarTitle(fa,getResources().getString(R.string.transfers_common_title),getResources().getString(R.string.transfers_interbank));
		// Both this layout and the PIN layout are looked up in the activity's hierarchy rather
		// than in ll.
		smsConfirmationLayout = (LinearLayout) getActivity().findViewById(R.id.sms_confirmation_layout);

		formatConfirmationFields(requestTransfer);
		formatTopMenu();

		// The token mode is chosen only when the second credential's type is "3" or "4" and no
		// token has been accepted yet; a null response or a null credential falls through to the
		// next checks.
		if(!operAuthDone && responseTransfer != null && responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null
				&& (responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4"))) {

			isOperAuth = true;
			formatReqCred2();

			// The same click handler serves all three modes; it reads isOperAuth when clicked, not
			// when attached.
			initButtonConfirmEvent((Button) smsConfirmationLayout.findViewById(R.id.confirmButton));

			// For type "4" the container with the new-SMS button is hidden.
			if(responseTransfer.getReqCred2().getType().equals("4")) {
				((LinearLayout) ll.findViewById(R.id.new_sms_container)).setVisibility(View.GONE);
			}

		} else  if (responseTransfer != null && responseTransfer.getReqCred() != null
				&& responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")) {

			// PIN mode is used when the first credential's type is "1"; its value is passed to
			// PinMenu to build the pad.
			LinearLayout pinLayout = (LinearLayout) getActivity().findViewById(R.id.pin_confirmation_layout);
			pinLayout.setVisibility(View.VISIBLE);
			pinMenu = new PinMenu(fa);
			pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

			initButtonConfirmEvent((Button) pinLayout.findViewById(R.id.buttonConfirm));
		} else {
			// With no credential required, the plain confirm button is shown and the transfer is
			// executed directly.
			Button b = (Button) ll.findViewById(R.id.singleButtonConfirm);
			b.setVisibility(View.VISIBLE);
			initButtonConfirmEvent(b);
		}
	}

	/**
	 * Attaches the shared confirm handler to whichever button the current mode shows.
	 */
	private void initButtonConfirmEvent(Button confirmButton) {
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isOperAuth) {
					getExternalTransferExecution(responseTransfer);
				} else {
					// An empty token is rejected locally with a dialog, so no auth request is sent
					// without it.
					if(smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
						getOperAuth();
					} else {
						new CustomDialogFragment(getResources().getString(R.string.error),
								getResources().getString(R.string.rsa_error_empty_token)).show(getParentFragmentManager(), "error");
					}
				}

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				// Home closes the whole hosting activity, not just this fragment.
				fa.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Of the three step indicators, only the second gets the rounded-corner background.
	 */
	private void formatTopMenu() {
		TextView txt = (TextView) ll.findViewById(R.id.firstIndicator);
		txt.setBackgroundDrawable(null);
		txt = (TextView) ll.findViewById(R.id.secondIndicator);
		txt.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_rounded_corners));
		txt = (TextView) ll.findViewById(R.id.thirdIndicator);
		txt.setBackgroundDrawable(null);
	}

	/**
	 * Copies the request's fields into the summary views; it needs ll, so it runs only after
	 * onCreateView.
	 */
	private void formatConfirmationFields(RequestExternalTransfer requestTransfer) {

		TextView txt = (TextView) ll.findViewById(R.id.textViewDebitAccountValue);
		txt.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getDebAcc()));

		txt = (TextView) ll.findViewById(R.id.textViewDestinationNibValue);
		txt.setText(FormatterClass.formatNumberToNib(requestTransfer.getNib()));

		txt = (TextView) ll.findViewById(R.id.textViewTransferValueValue);
		// The amount string must parse as a BigDecimal, otherwise the constructor throws
		// NumberFormatException.
		txt.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestTransfer.getAmount())));

		txt = (TextView) ll.findViewById(R.id.textViewTransferValueCurrency);
		txt.setText(requestTransfer.getCur());

		txt = (TextView) ll.findViewById(R.id.textViewBeneficiaryNameValue);
		txt.setText(requestTransfer.getBenefName());

		txt = (TextView) ll.findViewById(R.id.textViewBeneficiaryDescriptionValue);
		txt.setText(requestTransfer.getDescBenef());

		txt = (TextView) ll.findViewById(R.id.textViewPayerDescriptionValue);
		txt.setText(requestTransfer.getDescOrderer());

		String transferDate = null;

		// A transfer without a date is shown with today's date.
		if (requestTransfer.getTrfDate() == null) {
			transferDate = FormatterClass.getCurrentDateFormattedToDisplay();
		} else {

			transferDate = FormatterClass.formatDateToDisplay(requestTransfer.getTrfDate());
		}

		txt = (TextView) ll.findViewById(R.id.textViewTransferDateValue);
		txt.setText(transferDate);


		txt = (TextView) ll.findViewById(R.id.textViewNotificationEmailValue);
		txt.setText(requestTransfer.geteMail());

		LinearLayout rl = (LinearLayout) ll.findViewById(R.id.justificationLayout);

		// The justification row is shown only for a non-blank text; null, empty or whitespace-only
		// hides it.
		if (requestTransfer.getJustification() != null && StringUtils.isNotBlank(requestTransfer.getJustification())) {
			rl.setVisibility(View.VISIBLE);
			txt = (TextView) ll.findViewById(R.id.justificationDescriptionValue);
			txt.setText(requestTransfer.getJustification());

		} else {
			rl.setVisibility(View.GONE);
		}

	}

	/**
	 * Posts the transfer to the execution endpoint, using the operation id that the simulation
	 * returned.
	 */
	private void getExternalTransferExecution(
			ResponseExternalTransferSimulation responseTransfer) {
		if (responseTransfer != null) {

			FilledCredential filledCred = null;

			// A credential is built only when the first credential has both a type and a key; its
			// PIN comes from pinMenu, or is null if no PIN pad was shown.
			if(responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getKey() != null) {

				String typeCode = responseTransfer.getReqCred().getType();
				String keyCode = responseTransfer.getReqCred().getKey();
				String pinCode = pinMenu != null ? pinMenu.getPin() : null;
				filledCred = new FilledCredential(typeCode, keyCode, pinCode);

			}

			// This always overwrites the credential, which may be null, so a type set earlier by
			// getNewOTP is not sent with the execution.
			requestTransfer.setFilledCred(filledCred);
			requestTransfer.setOprId(responseTransfer.getOprId());

			BasePostSpiceRequest<ResponseExternalTransferExecution> externalTransferExecutionRequest = new BasePostSpiceRequest<>(
					ResponseExternalTransferExecution.class, requestTransfer,
					fa.getSupportFragmentManager(),
					"json/priv/trf/external/exec");
			// A null retry policy means a failed execution is not sent again automatically.
			externalTransferExecutionRequest.setRetryPolicy(null);
			spiceManager.execute(externalTransferExecutionRequest,
					new ExternalTransferExecutionRequestListener());
		}
	}

	public void onRequestExternalTransferExecutionComplete(ResponseExternalTransferExecution result) {


		// A non-null result whose type is null counts as success; any other result, including
		// null, goes to ErrorHandler.
		if (result != null && result.getType() == null) {

			TransfersExternalDoneFragmentTablet transfersExternalDoneFragment = new TransfersExternalDoneFragmentTablet(
					requestTransfer, result);

			FragmentTransaction fragmentTransaction = fa
					.getSupportFragmentManager().beginTransaction();

			fragmentTransaction.replace(R.id.content_frame_transfers,
					transfersExternalDoneFragment,
					"transfersSameBankDoneFragmentTablet");

			fragmentTransaction.commit();
		} else {
			// The PIN is cleared on failure so it has to be entered again before the next attempt.
			if(pinMenu != null)
				pinMenu.clearPin();

			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(result,
					this);
			onRequestExternalTransferExecutionError(errorStatus);
		}
	}

	public void onRequestExternalTransferExecutionError(ErrorStatus errorStatus) {

		// This handler is shared by the execution, token-request and auth listeners.
		// UNKNOWN_RESULT still opens the done fragment, with a null result.
		if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {

			TransfersExternalDoneFragmentTablet transfersExternalDoneFragment = new TransfersExternalDoneFragmentTablet(
					requestTransfer, null);

			FragmentTransaction fragmentTransaction = fa
					.getSupportFragmentManager().beginTransaction();

			fragmentTransaction.replace(R.id.content_frame_transfers,
					transfersExternalDoneFragment,
					"transfersSameBankDoneFragmentTablet");

			fragmentTransaction.commit();
		} else if(errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
			fa.getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Forwards the execution outcome to the fragment's handlers and progress updates to
	 * LoadingFragmentHandler; onCreate also registers one for a request that is still pending.
	 */
	private final class ExternalTransferExecutionRequestListener implements
			RequestProgressListener,
			RequestListener<ResponseExternalTransferExecution> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Clears the PIN first, as the completion path does, before the error is classified.
			if(pinMenu != null)
				pinMenu.clearPin();
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null,
					TransfersExternalConfirmationFragmentTablet.this,
					spiceException);
			onRequestExternalTransferExecutionError(errorStatus);

		}

		@Override
		public void onRequestSuccess(ResponseExternalTransferExecution result) {
			onRequestExternalTransferExecutionComplete(result);

		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {

			LoadingFragmentHandler.handleProgress(progress, TransfersExternalConfirmationFragmentTablet.this);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Reads back what the constructor stored, so a recreated fragment has the same request and
		// response.
		requestTransfer = (RequestExternalTransfer) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		responseTransfer = (ResponseExternalTransferSimulation) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);

		spiceManager.start(getActivity());

		// Re-attaches a listener to an execution request of this response class that is still
		// pending, so its result is not lost when the fragment is recreated.
		spiceManager.addListenerIfPending(ResponseExternalTransferExecution.class,null,
				new ExternalTransferExecutionRequestListener());

	}

	@Override
	public void onDestroy() {

		// The manager is stopped only if it was started.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	private void formatReqCred2() {

		// Shows the token layout and binds its input and its two resend buttons before the buttons
		// are configured.
		smsConfirmationLayout.setVisibility(View.VISIBLE);
		smsTokenEt = (EditText) getActivity().findViewById(R.id.sms_token_et);
		newSmsTokenBtn = (Button) getActivity().findViewById(R.id.new_sms_token_btn);
		newEmailTokenBtn = (Button) getActivity().findViewById(R.id.new_email_token_btn);

		initOTPComponent();

	}

	private void initOTPComponent() {

		// Which resend buttons are visible depends on the user's stored methods and their default
		// method.
		final List<AuthenticationMethod> userAuthenticationMethod = PersistentData.getSingleton().getAuthenticationMethods();
		AuthenticationMethod defaultAuthMT = PersistentData.getSingleton().getDefaultAuthenticationMethod();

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
			}
		});

		// With a default method, its button is shown and the other hidden, and then the button of
		// every method in the user's list is shown too. For example, default SMS with EMAIL in the
		// list leaves both visible; with no default, only the SMS button is made visible.
		if (defaultAuthMT != null) {

			if(SMS.getType() == defaultAuthMT.getType()) {
				newSmsTokenBtn.setVisibility(View.VISIBLE);
				newEmailTokenBtn.setVisibility(View.GONE);
			}

			if(EMAIL.getType() == defaultAuthMT.getType()) {
				newEmailTokenBtn.setVisibility(View.VISIBLE);
				newSmsTokenBtn.setVisibility(View.GONE);
			}

			if (userAuthenticationMethod != null
					&& hasMethod(SMS.getType(), userAuthenticationMethod)) {

				newSmsTokenBtn.setVisibility(View.VISIBLE);
			}

			if (userAuthenticationMethod != null
					&& hasMethod(EMAIL.getType(), userAuthenticationMethod)) {

				newEmailTokenBtn.setVisibility(View.VISIBLE);
			}

		} else {
			newSmsTokenBtn.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Linear search by type; returns false for an empty list.
	 */
	private boolean hasMethod(int type, List<AuthenticationMethod> methodsList) {
		for (AuthenticationMethod authMethod : methodsList) {
			if (authMethod.getType() == type) {
				return true;
			}
		}

		return false;
	}

	private void getOperAuth() {

		if(responseTransfer != null) {

			FilledCredential filledCred = null;

			// The token is sent as the credential's PIN part; the key may be null here, unlike in
			// the execution path.
			if(responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && smsTokenEt != null) {

				String typeCode = responseTransfer.getReqCred2().getType();
				String keyCode = responseTransfer.getReqCred2().getKey();
				String pinCode = smsTokenEt.getText().toString();
				filledCred = new FilledCredential(typeCode, keyCode, pinCode);
			}

			// The auth call carries the simulation's operation id, so the server can tie the token
			// to this transfer.
			RequestOperAuth requestOperAuth = new RequestOperAuth(responseTransfer.getOprId(), filledCred);

			BasePostSpiceRequest<ResponseOperAuth> request = new BasePostSpiceRequest<>(ResponseOperAuth.class, requestOperAuth, getParentFragmentManager(),
					"json/priv/rsa/oper/auth");
			request.setRetryPolicy(null);
			spiceManager.execute(request, new OperAuthRequestListener());

		}

	}

	private void getNewOTP(AuthenticationMethod authMethodType) {

		if (requestTransfer != null) {
			// Asks the challenge endpoint to send a new token; the credential's type is set to the
			// chosen method's type, creating the credential if none exists yet.
			requestTransfer.setOprId(responseTransfer.getOprId());
			if (requestTransfer.getFilledCred() == null) {
				requestTransfer.setFilledCred(new FilledCredential(String.valueOf(authMethodType.getType())));
			} else {
				requestTransfer.getFilledCred().setType(String.valueOf(authMethodType.getType()));
			}

			BasePostSpiceRequest<ResponseExternalTransferSimulation> responseExternalTransferSimulationRequest = new BasePostSpiceRequest<>(
					ResponseExternalTransferSimulation.class, requestTransfer,
					getParentFragmentManager(), "json/priv/trf/external/chall");
			responseExternalTransferSimulationRequest.setRetryPolicy(null);
			spiceManager.execute(responseExternalTransferSimulationRequest,
					new NewSmsTokenRequestListener());
		}
	}

	private final class NewSmsTokenRequestListener implements
			RequestProgressListener,
			RequestListener<ResponseExternalTransferSimulation> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, TransfersExternalConfirmationFragmentTablet.this, spiceException);
			onRequestExternalTransferExecutionError(errorStatus);
		}

		@Override
		public void onRequestSuccess(ResponseExternalTransferSimulation result) {
			// A response with a non-null type is an error and goes through the shared error
			// handler.
			if (result != null && result.getType() != null) {
				onRequestExternalTransferExecutionError(ErrorHandler.handlePrivateError(result, TransfersExternalConfirmationFragmentTablet.this));
				return;
			}
			CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.success),
					getResources().getString(R.string.rsa_new_sms_sent));

			// If the app is in the background, the confirmation dialog is queued in ErrorHandler
			// instead of being shown.
			if (!ApplicationClass.isBackground) {
				customDialogFragment.show(getParentFragmentManager(), "success");
			} else {
				ErrorHandler.addToPendingDialogs(customDialogFragment);
			}
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {

			LoadingFragmentHandler.handleProgress(progress, TransfersExternalConfirmationFragmentTablet.this);

		}

	}

	private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			onRequestExternalTransferExecutionError(ErrorHandler.handlePrivateError(null, TransfersExternalConfirmationFragmentTablet.this, spiceException));
		}

		@Override
		public void onRequestSuccess(ResponseOperAuth result) {
			// On success the token step ends: isOperAuth goes false and operAuthDone true, so the
			// next confirm click executes the transfer.
			if (result != null && result.getType() == null) {

				isOperAuth = false;
				operAuthDone = true;
				// If a PIN is also required, the token layout is swapped for the PIN pad and the
				// user confirms again.
				if(responseTransfer != null && responseTransfer.getReqCred() != null
						&& responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")) {
					smsConfirmationLayout.setVisibility(View.GONE);
					LinearLayout pinLayout = (LinearLayout) fa.findViewById(R.id.pin_confirmation_layout);
					pinLayout.setVisibility(View.VISIBLE);
					pinMenu = new PinMenu(fa);
					pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

					initButtonConfirmEvent((Button) pinLayout.findViewById(R.id.buttonConfirm));
				} else {
					// With no PIN required, the transfer is executed at once after the token is
					// accepted.
					getExternalTransferExecution(responseTransfer);
				}
			} else {
				// A failed auth, or a null result, is classified by ErrorHandler and then handled
				// by the shared error method.
				onRequestExternalTransferExecutionError(ErrorHandler.handlePrivateError(result, TransfersExternalConfirmationFragmentTablet.this));
			}
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersExternalConfirmationFragmentTablet.this);
		}
	}

}
