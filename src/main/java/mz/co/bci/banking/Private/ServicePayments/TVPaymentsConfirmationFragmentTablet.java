/*
 * Shows the tablet confirmation step of a TV subscription payment and sends the confirmed payment.
 * It is built from the card number, the account details, the preparation response, the dealer
 * catalogue and the original request, all of which onCreate reads back from the arguments.
 * onResume fills the summary by resolving the request's service, package and period ids against
 * the catalogue. It then picks a credential UI from the response: an SMS token when the second
 * credential is type "3" or "4", otherwise a PIN when the first credential is type "1". The
 * confirm button posts either the payment execution or the token authorisation through the
 * SpiceManager, which is started in onCreate and stopped in onDestroy. A successful execution
 * replaces the content frame with the done screen.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.Dealer;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.Objects.Period;
import mz.co.bci.jsonparser.Objects.Service;
import mz.co.bci.jsonparser.Objects.TVDealer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.RequestObjects.RequestTVPayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseTVPayment;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

public class TVPaymentsConfirmationFragmentTablet extends Fragment {

	/**
	 * Host activity, cast in onCreateView; used for the action bar title, the PIN layout lookup
	 * and the fragment transaction after success.
	 */
	private Private2Activity fa;
	/**
	 * Root view inflated in onCreateView; onResume finds every summary field through it, so
	 * onResume must run after the view exists.
	 */
	private LinearLayout ll;
	private static final String TAG = "TVPaysConfFragTab";
	/**
	 * Created only when the first credential is type "1"; while null, execution sends a null PIN
	 * value and the listeners skip clearPin.
	 */
	private PinMenu pinMenu;
	/**
	 * Assigned only in formatReqCred2, so it stays null unless the SMS path was chosen.
	 */
	private EditText smsTokenEt;

	private CurrentAccountDetail currentAccountDetail;
	private TVDealer tvDealer;

	private ResponseTVPayment responseTransfer;
	private RequestTVPayment requestTransfer;
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	/**
	 * Only ever set to true, in onResume, when the second credential is type "3" or "4"; it
	 * decides what the confirm button sends.
	 */
	private boolean isOperAuth=false;

	/**
	 * Of these, only cardNumber is passed in; the four description and currency fields are filled
	 * by getDealerValues and stay null when no catalogue id matches.
	 */
	private String cardNumber;
	private String serviceDesc;
	private String packageDesc;
	private String periodDesc;
	private String amountCurrency;
	
	/**
	 * Stays 0 when no period matches.
	 */
	private double amount;

	/**
	 * Public no-argument constructor lets the system recreate the fragment; the data then comes
	 * only from the saved arguments.
	 */
	public TVPaymentsConfirmationFragmentTablet() {
	}

	public TVPaymentsConfirmationFragmentTablet(String cardNumber, CurrentAccountDetail currentAccountDetail, ResponseTVPayment responseTransfer, TVDealer tvDealer, RequestTVPayment requestTransfer) {
		super();

		this.cardNumber = cardNumber;
		this.currentAccountDetail = currentAccountDetail;
		this.responseTransfer = responseTransfer;
		this.tvDealer = tvDealer;
		this.requestTransfer = requestTransfer;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putString(ActivitiesWorkFlow.CARD_NUMBER_TAG, cardNumber);
		arguments.putSerializable(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG, currentAccountDetail);
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
		arguments.putSerializable(ActivitiesWorkFlow.ENTITY_LIST_TAG, tvDealer);
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced directly, so the fragment must carry arguments under
		// these keys, as the five-argument constructor sets them.
		cardNumber = getArguments().getString(ActivitiesWorkFlow.CARD_NUMBER_TAG);
		currentAccountDetail = (CurrentAccountDetail) getArguments().getSerializable(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG);
		responseTransfer = (ResponseTVPayment) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		tvDealer = (TVDealer) getArguments().getSerializable(ActivitiesWorkFlow.ENTITY_LIST_TAG);
		requestTransfer = (RequestTVPayment) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		// Starts the service connection before any request, then reattaches an execution listener
		// to a ResponseTVPayment request still pending, so its result can still reach this
		// fragment.
		spiceManager.start(getActivity());
		spiceManager.addListenerIfPending(ResponseTVPayment.class, null,
				new TVPaymentExecutionRequestListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ServiceTVPaymentsConfirmationFragment onCreate");
		fa = (Private2Activity) super.getActivity();
		// A root kept from an earlier view is detached from its old parent; a freshly inflated
		// root then takes its place.
		if(ll != null) {
			ViewGroup parent = (ViewGroup) ll.getParent();
			if (parent != null)
				parent.removeView(ll);
		}
		ll = (LinearLayout) inflater.inflate(R.layout.tv_payments_confirmation_fragment, container, false);

		return ll;
	}
	@Override
	public void onResume() {
		Log.d(TAG, "ServicePaymentsConfirmationFragment onResume");
		super.onResume();
		ActionBarTitle.setActionBarTitle(fa, getResources().getString(R.string.zap_payments_title), null);



		// The summary is filled first; it dereferences requestTransfer, currentAccountDetail and
		// tvDealer, so all three must be set.
		formatConfirmationFields();

		// The second credential takes precedence: with reqCred2 type "4" and reqCred type "1",
		// only the SMS layout is shown and no PIN menu is created.
		if (responseTransfer != null && responseTransfer.getReqCred2()!= null
				&& responseTransfer.getReqCred2().getType()!= null
				&& (responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4"))) {
			isOperAuth=true;
			formatReqCred2();
			// Type "4" hides the container for requesting a new SMS; type "3" leaves it visible.
			if(responseTransfer.getReqCred2().getType().equals("4")){
				LinearLayout new_sms_container=(LinearLayout)ll.findViewById(R.id.new_sms_container);
				new_sms_container.setVisibility(View.GONE);
			}
		} else if (responseTransfer != null && responseTransfer.getReqCred()!= null
				&& responseTransfer.getReqCred().getType()!= null
				&& responseTransfer.getReqCred().getType().equals("1")) {
			// The PIN layout is looked up in the activity, not in ll.
			LinearLayout pin_confirmation_layout = (LinearLayout) fa.findViewById(R.id.pin_confirmation_layout);
			pin_confirmation_layout.setVisibility(View.VISIBLE);
			pinMenu = new PinMenu(fa);
			pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
		}

		Button confirmButton = (Button) ll.findViewById(R.id.buttonConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routing: without operation authorisation the payment is executed; with it, a
				// non-empty token is sent; an empty or missing token only shows an error dialog.
				if (!isOperAuth) {
					getTVPaymentExecution(responseTransfer);
				} else if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
					getOperAuth();
				} else {
					CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
					dialog.show(Objects.requireNonNull(getParentFragmentManager()), "error");
				}
			}
		});
	}

	private void formatConfirmationFields() {
		
		// The catalogue lookup must come first, because the text views below read the fields it
		// fills; the chosen period must exist, or amountCurrency is still null when it is
		// concatenated.
		getDealerValues(requestTransfer.getServiceId(), requestTransfer.getPackageId(), requestTransfer.getPeriodId());
		
		((TextView) ll.findViewById(R.id.textViewAccountNumber)).setText(FormatterClass.formatNumberToGroupBy3(currentAccountDetail.getAccNum()));
		
		((TextView) ll.findViewById(R.id.textViewServiceCode)).setText(serviceDesc);
		((TextView) ll.findViewById(R.id.textViewPackageCode)).setText(packageDesc);
		((TextView) ll.findViewById(R.id.textViewPeriodCode)).setText(periodDesc);
		((TextView) ll.findViewById(R.id.textViewTransferValueValue)).setText(FormatterClass.formatNumberToDisplay(BigDecimal.valueOf(amount)).concat(" ").concat(amountCurrency));

		((TextView) ll.findViewById(R.id.textViewCardNumber)).setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getCardNum().toString()));
		
	}
	
	/**
	 * Only the first dealer's services are searched, so the dealer list must not be empty. No loop
	 * stops on a match, so duplicate ids leave the last match's values. For example, serviceId 2,
	 * packageId 5 and periodId 1 take serviceDesc from service 2, packageDesc from its package 5,
	 * and the period text, amount and currency from that package's period 1.
	 */
	private void getDealerValues(int serviceId, int packageId, int periodId) {
		List<Dealer> dealers = tvDealer.getServiceList();
		List<Service> services = dealers.get(0).getServiceList();
		Iterator<Service> itServices = services.iterator();
		Service service;
		
		while (itServices.hasNext()) {
			service = itServices.next();
			if (service.getId() == serviceId) {
				serviceDesc = service.getDescription();
				List<mz.co.bci.jsonparser.Objects.Package> packages = service.getPackageList();
				Iterator<mz.co.bci.jsonparser.Objects.Package> itPackages = packages.iterator();
				mz.co.bci.jsonparser.Objects.Package pack;
				while (itPackages.hasNext()) {
					pack = itPackages.next();
					getPeriodValues(pack, packageId, periodId);
				}
			}
		}
	}
	
	/**
	 * Packages with other ids are skipped, so only the matching package of the matching service
	 * sets packageDesc and the period values.
	 */
	private void getPeriodValues(mz.co.bci.jsonparser.Objects.Package pack, int packageId, int periodId) {
		if (pack.getId() == packageId) {
			packageDesc = pack.getDescription();
			List<Period> periods = pack.getPeriodList();
			Iterator<Period> itPeriods = periods.iterator();
			Period period;
			while (itPeriods.hasNext()) {
				period = itPeriods.next();
				if (period.getId() == periodId) {
					periodDesc = period.getDescription();
					amount = period.getAmount();
					amountCurrency = period.getCurrency();
				}
			}
		}
	}
	
	/**
	 * The parameter shadows the field of the same name; the confirm button passes that field.
	 */
	private void getTVPaymentExecution(ResponseTVPayment responseTransfer) {

		if (responseTransfer != null) {
			FilledCredential filledCred = null;

			// A credential is built only when the first credential has both a type and a key.
			// Otherwise null is set on the request, replacing any earlier credential.
			if (responseTransfer.getReqCred()!= null
					&& responseTransfer.getReqCred().getType()!= null
					&& responseTransfer.getReqCred().getKey() != null) {

				String key = responseTransfer.getReqCred().getKey();
				String val = pinMenu != null ? pinMenu.getPin() : null;
				String type = responseTransfer.getReqCred().getType();

				filledCred = new FilledCredential(type, key, val);
			}
			
			requestTransfer.setFilledCred(filledCred);

			// The preparation response's operation id is copied so that the execution refers to
			// the operation being confirmed.
			requestTransfer.setOprId(responseTransfer.getOprId());

			BasePostSpiceRequest request = new BasePostSpiceRequest<ResponseTVPayment>(
					ResponseTVPayment.class, requestTransfer, getParentFragmentManager(),
					"json/priv/payment/zaps/exec");
			// With a null retry policy, RoboSpice does not retry, so a failed payment post is not
			// re-sent automatically.
			request.setRetryPolicy(null);

			spiceManager.execute(request, new TVPaymentExecutionRequestListener());
		}
	}

	private void getOperAuth() {

		if (this.responseTransfer != null) {
			FilledCredential filledCred = null;

			// Unlike the execution path, the key is not checked and may be null; the value is the
			// token text as typed.
			if (this.responseTransfer.getReqCred2()!= null
					&& this.responseTransfer.getReqCred2().getType()!= null
					&& smsTokenEt != null) {

				String key = this.responseTransfer.getReqCred2().getKey();
				String val = smsTokenEt.getText().toString();
				String type = this.responseTransfer.getReqCred2().getType();

				filledCred = new FilledCredential(type, key, val);
			}

			// Only the operation id and the token credential are sent, not the payment request.
			RequestOperAuth reqOperAuth=new RequestOperAuth(this.responseTransfer.getOprId(),filledCred);

			BasePostSpiceRequest request = new BasePostSpiceRequest<ResponseOperAuth>(
					ResponseOperAuth.class, reqOperAuth, getParentFragmentManager(),
					"json/priv/rsa/oper/auth");
			request.setRetryPolicy(null);

			spiceManager.execute(request, new OperAuthRequestListener());
		}
	}

	private void formatReqCred2() {
		// Reveals the SMS section and binds smsTokenEt; the resend button is wired whether or not
		// its container is later hidden.
		LinearLayout sms_layout = (LinearLayout) ll.findViewById(R.id.sms_confirmation_layout);
		sms_layout.setVisibility(View.VISIBLE);
		Button new_sms = (Button) ll.findViewById(R.id.new_sms_token_btn);
		smsTokenEt = (EditText) ll.findViewById(R.id.sms_token_et);
		new_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNewSmsToken();
			}
		});
	}

	private void getNewSmsToken() {
		if (requestTransfer != null) {

			// Re-sends the payment request, with the preparation response's operation id, to the
			// challenge endpoint; only a failure is surfaced, through the error handler.
			requestTransfer.setOprId(responseTransfer.getOprId());
			BasePostSpiceRequest spiceRequestNewSms = new BasePostSpiceRequest<ResponseTVPayment>(
					ResponseTVPayment.class, requestTransfer, getParentFragmentManager(),
					"json/priv/payment/zaps/chall");
			spiceRequestNewSms.setRetryPolicy(null);


			spiceManager.execute(spiceRequestNewSms, new NewSmsTokenRequestListener());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
    public void onDestroy() {
        // Stops only a manager that was started in onCreate.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

	/**
	 * Handles the new-token request: failures go to the shared error handler, while success and
	 * progress change nothing on screen.
	 */
	private final class NewSmsTokenRequestListener implements RequestProgressListener,
			RequestListener<ResponseTVPayment> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, TVPaymentsConfirmationFragmentTablet.this, spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress requestProgress) {

		}

		@Override
		public void onRequestSuccess(ResponseTVPayment responseTVPayment) {

		}

	}

	/**
	 * Used both for a fresh execution and for the listener reattached in onCreate.
	 */
	public class TVPaymentExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseTVPayment> {

		@Override
		public void onRequestSuccess(ResponseTVPayment result) {
			onRequestTVExecutionComplete(result);
		}
		
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorStatus error = null;
			// The entered PIN is cleared before the error is reported, so the user must type it
			// again.
			if(pinMenu != null) {
				pinMenu.clearPin();
			}
			error = ErrorHandler.handlePrivateError(null, TVPaymentsConfirmationFragmentTablet.this, spiceException);
			onRequestTVPaymentExecutionError(error);
		}
		
		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			// Progress events drive the shared loading indicator for this fragment.
			LoadingFragmentHandler.handleProgress(progress, TVPaymentsConfirmationFragmentTablet.this);
		}

		private void onRequestTVExecutionComplete(ResponseTVPayment result) {
			ErrorStatus error = null;

			// A response with a null type counts as success; a null response or one with any type
			// set goes to the error branch.
			if (result != null && result.getType() == null) {
				Fragment paySuccess = new TVPaymentsDoneFragmentTablet(cardNumber, currentAccountDetail, result, tvDealer, requestTransfer);
				FragmentTransaction ft = fa.getSupportFragmentManager().beginTransaction();
				// The done screen receives the execution result together with the same card,
				// account, catalogue and request data.
				ft.replace(R.id.content_frame_card_payments, paySuccess, "transfersSameBankDoneFragmentTablet");
				ft.commit();
			} else {
				if(pinMenu != null) {
					pinMenu.clearPin();
				}

				error = ErrorHandler.handlePrivateError(result, TVPaymentsConfirmationFragmentTablet.this);
				onRequestTVPaymentExecutionError(error);
			}
		}

		private void onRequestTVPaymentExecutionError(ErrorStatus errorStatus) {

		}
	}
	
	/**
	 * Handles the token authorisation: a failure clears any PIN and reports the error through the
	 * shared handler.
	 */
	public class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

		@Override
		public void onRequestSuccess(ResponseOperAuth result) {

		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if(pinMenu != null) {
				pinMenu.clearPin();
			}
			ErrorHandler.handlePrivateError(null, TVPaymentsConfirmationFragmentTablet.this, spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {

		}

	}
	

}
