/*
 * A fragment for the TV payment form. onCreate starts its own spice manager with the host activity
 * and turns on the options menu, and onDestroy stops that manager if it is running. onResume sets
 * the toolbar title and attaches a click listener to the purchase button found in the host
 * activity's layout. The other fields hold the form views, the chooser positions and the chosen
 * debit account details.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.jsonparser.RequestObjects.RequestTVPayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseTVEntityList;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;

public class TVPaymentsFragment extends Fragment{
	private LayoutInflater inflater;
	private ViewGroup container;
	private TextView tvPaymentAmount;
	private TextView tvPaymentCurrency;
 	//Spinners
	private Spinner tvPaymentServiceCode;
	private Spinner tvServicePaymentCompanyCodeSpinner;
	private Spinner tvPaymentPackage;
	private Spinner tvPaymentPeriod;
	
	//Services
	private RequestTVPayment requestTVPayment;
	private ResponseCurrentAccountsList responseCurrentAccountsList;
	private ResponseTVEntityList responseTVEntityList;
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	
	// Spinner chooser positions
	private int spinnerTVDealerChooserPosition = -1;
	private int spinnerServiceCodeChooserPosition = -1;
	private int spinnerPackagesChooserPosition = -1;
	private int spinnerPeriodsChooserPosition = 0;
	private int spinnerAccountChooserPosition = 0;
	
	private String debitAccountNumber;
	private Long LongCardNumber;
	private String debitAccountCurrency;
	private double amount;
	private View fragmentView;
	private CheckBox checkBox;
	private Spinner tvPaymentDebitAccount;
	
	private final static String TAG = "TVPaymentsFragment";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "creating view");
		 
		// getActivity is used as the spice context, so the manager is tied to the host activity's
		// lifetime rather than to a view.
		spiceManager.start(getActivity());
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onDestroy() {
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "Resuming activity");
		// The cast requires the host to be an AppCompatActivity.
		ActionBarTitle.setToolBarTitle((AppCompatActivity) getActivity(),getResources().getString(R.string.zap_payments_title), null);
		
		// requireActivity throws if the fragment is detached. The button is looked up in the host
		// activity's views, not the fragment's, so the host layout must contain R.id.purchase, or
		// setOnClickListener throws a NullPointerException.
		Button purchaseButton = (Button) requireActivity().findViewById(R.id.purchase);
		purchaseButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
	}
	
}
