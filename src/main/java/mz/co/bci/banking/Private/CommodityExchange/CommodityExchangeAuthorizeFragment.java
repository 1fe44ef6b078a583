/*
 * Lets the user review a pending commodity exchange and submit it for approval simulation. The
 * exchange comes from the intent and fills the summary views; a "DB" request type also reveals a
 * pending-debit section. Confirming requires the agreement checkbox. It then posts a simulate
 * request that carries the default authentication method's type. On success the confirmation
 * screen opens with the response, the request sent and the exchange. A bottom entry downloads the
 * price list PDF. The SpiceManager runs between onCreate and onDestroy.
 */
package mz.co.bci.banking.Private.CommodityExchange;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestAuthorizeCommodityExchange;
import mz.co.bci.jsonparser.Responseobjs.ResponseAuthorizeCommodityExchange;
import mz.co.bci.jsonparser.Responseobjs.ResponsePriceList;
import mz.co.bci.jsonparser.Responseobjs.updateData.CommodityExchange;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.DownloadPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.spiceRequests.PriceListRequestListener;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.main.DialogPopup;

public class CommodityExchangeAuthorizeFragment extends SessionActivity {
	/**
	 * Assigned in onResume and used by the click handlers and the request listener as the context
	 * for dialogs, errors and intents.
	 */
	private Context context;
	private CommodityExchange commodityExchange;
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	/**
	 * Built at click time and kept in a field so the success listener can forward the exact
	 * request that was sent.
	 */
	private RequestAuthorizeCommodityExchange requestAuthorizeCommodityExchange;
	private CheckBox checkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spiceManager.start(this);
		if (getResources().getBoolean(R.bool.isTablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setContentView(R.layout.commodity_exchange_authorize_fragment);

	}

	@Override
	protected void onResume() {
		super.onResume();
		context = this;

		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.commodity_exchange_title), null);
				showActionBarItens(R.drawable.bci_logo_selector, null, true);

		// The exchange is read here under COMMODITY_EXCHANGE_RESPONSE_TAG. The success listener
		// forwards it under COMMODITY_EXCHANGE_TAG, the key the done screen reads it from.
		commodityExchange = (CommodityExchange) getIntent().getSerializableExtra(ActivitiesWorkFlow.COMMODITY_EXCHANGE_RESPONSE_TAG);

		TextView orderID = (TextView) findViewById(R.id.order_id);
		TextView purchaseDate = (TextView) findViewById(R.id.order_date);
		TextView description = (TextView) findViewById(R.id.textViewDescription);
		TextView orderDate = (TextView) findViewById(R.id.order_purchase_date);
		TextView amountToAuthorize = (TextView) findViewById(R.id.pending_amount);
		TextView captiveAmount = (TextView) findViewById(R.id.textView1);

		if (commodityExchange != null) {
			// A "DB" request type, matched ignoring case, shows the second container with
			// pending-debit labels. Its pending amount is filled only when the value is not null.
			if(commodityExchange.getRequestType().equalsIgnoreCase("DB"))
					{
						LinearLayout layout = (LinearLayout)findViewById(R.id.container2);
						layout.setVisibility(View.VISIBLE);
						
						TextView requestTypeDescText =(TextView)findViewById(R.id.textViewLabel1);
						TextView requestTypeDesc = (TextView) findViewById(R.id.textViewRequestTypeDesc);
						TextView pendingAmount = (TextView) findViewById(R.id.textView2);
						
						requestTypeDescText.setText(getString(R.string.commodities_pending_paid));
						requestTypeDesc.setText(getString(R.string.commodity_pending_debit));
						
						if(commodityExchange.getPendingAmount() != null)
							pendingAmount.setText(FormatterClass.formatNumberToDisplay(commodityExchange.getPendingAmount()).concat(" "+commodityExchange.getCurrency()));
					}
			// Each amount is formatted and then given a space and the currency code. For example,
			// a formatted value F with currency C displays as "F C".
			amountToAuthorize.setText(FormatterClass.formatNumberToDisplay(commodityExchange.getAmountToAuthorize()).concat(" "+commodityExchange
					.getCurrency()));
			captiveAmount.setText(FormatterClass.formatNumberToDisplay(commodityExchange.getCaptiveAmount()).concat(" "+commodityExchange
					.getCurrency()));
			// The order date and purchase date views both show requestDate.
			orderDate.setText(commodityExchange.getRequestDate());
			description.setText(commodityExchange.getDescriptive());
			purchaseDate.setText(commodityExchange.getRequestDate());
			orderID.setText(commodityExchange.getPurchaseId());
		}

		checkBox = (CheckBox) findViewById(R.id.checkboxAgreement);
		Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An unchecked agreement shows an error dialog and sends nothing. A checked box
				// with no exchange shows the default error instead.
				if (checkBox.isChecked()) {
					if (commodityExchange != null) {
						AuthenticationMethod defaultAuthMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
						// If there is no default authentication method, the filled credential is
						// null. Otherwise it carries the method type as a string.
						FilledCredential filledResponseFields = defaultAuthMethod != null ? new FilledCredential(
								String.valueOf(defaultAuthMethod.getType())) : null;
						requestAuthorizeCommodityExchange = new RequestAuthorizeCommodityExchange(commodityExchange);
						requestAuthorizeCommodityExchange.setFilledCred(filledResponseFields);
						BasePostSpiceRequest<ResponseAuthorizeCommodityExchange> requestData = new BasePostSpiceRequest<ResponseAuthorizeCommodityExchange>(
								ResponseAuthorizeCommodityExchange.class, requestAuthorizeCommodityExchange,
								getSupportFragmentManager(), "json/priv/commodity/exchange/approval/simulate");
						// A null retry policy gives a single attempt at the simulate call.
						requestData.setRetryPolicy(null);
						spiceManager.execute(requestData, new CommodityExchangeAuthorizeListener());
					} else {
						ErrorHandler.handlePrivateError(null, context, getString(R.string.update_data_default_error));
					}

				} else
					new DialogPopup(CommodityExchangeAuthorizeFragment.this, getSupportFragmentManager()).dialogError(context,
							getString(R.string.error_agreement), false);
			}
		});

		formatPriceList();
	}
	
	private void formatPriceList() {
		// Each click starts a new PDF download from the price list URL in ServiceInfoData, using
		// the file name "Provider_pricing.pdf". PriceListRequestListener handles the result.
		LinearLayout historicLayout = (LinearLayout) findViewById(R.id.priceListLayout);
		((TextView) historicLayout.findViewById(R.id.bottomMenuText)).setText(getResources()
				.getString(R.string.transfers_consult_price_list));

		historicLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadPdfSpiceRequest<ResponsePriceList> requestData = new DownloadPdfSpiceRequest<ResponsePriceList>(
						ResponsePriceList.class,getSupportFragmentManager(),ServiceInfoData.getPriceListUrl(),"Provider_pricing.pdf",getApplicationContext());
				
				requestData.setRetryPolicy(null);
				spiceManager.execute(requestData, new PriceListRequestListener(CommodityExchangeAuthorizeFragment.this));
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar home action closes this screen. Other items fall through to the superclass.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (spiceManager.isStarted())
			spiceManager.shouldStop();
		super.onDestroy();
	}

	private class CommodityExchangeAuthorizeListener implements RequestProgressListener,
			RequestListener<ResponseAuthorizeCommodityExchange> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Failures go to ErrorHandler with the default update-data message and the exception.
			ErrorHandler.handlePrivateError(getString(R.string.update_data_default_error), context, spiceException);
		}

		@Override
		public void onRequestSuccess(ResponseAuthorizeCommodityExchange data) {

			// Only a non-null response with a null type moves on to the confirmation screen. Any
			// other response does nothing here.
			if (data != null && data.getType() == null) {
				Intent intent = new Intent(context, CommodityExchangeAuthorizeConfirmationFragment.class);
				intent.putExtra(ActivitiesWorkFlow.COMMODITY_EXCHANGE_RESPONSE_TAG, data);
				intent.putExtra(ActivitiesWorkFlow.COMMODITY_EXCHANGE_REQUEST_TAG, requestAuthorizeCommodityExchange);
				intent.putExtra(ActivitiesWorkFlow.COMMODITY_EXCHANGE_TAG, commodityExchange);
				startActivity(intent);
			}
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, CommodityExchangeAuthorizeFragment.this);
		}
	}

}
