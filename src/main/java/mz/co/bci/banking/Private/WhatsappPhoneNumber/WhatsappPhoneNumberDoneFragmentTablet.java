/*
 * Tablet form of the last WhatsApp number step, shown as a fragment inside Private2Activity
 * instead of as its own activity. The request and response come in through the two-argument
 * constructor, which also saves them in the fragment arguments. onCreate reads them back from the
 * arguments, onCreateView inflates the shared layout and keeps the confirm button, and
 * onViewCreated fills in the number, styles the step indicators and sets the host's action bar
 * title. Confirm hands the host activity to ActivitiesWorkFlow.privateActivity.
 */
package mz.co.bci.banking.Private.WhatsappPhoneNumber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.RequestObjects.RequestAddWhatsAppNumber;
import mz.co.bci.jsonparser.Responseobjs.ResponseAddWhatsAppNumber;

public class WhatsappPhoneNumberDoneFragmentTablet extends Fragment {

	protected final String TAG = "TransMobPhoDoneFrag";

	private View viewContainer;

	private Button buttonConfirm;

	private RequestAddWhatsAppNumber requestAddWhatsAppNumber;

	private ResponseAddWhatsAppNumber responseAddWhatsAppNumber;
	
	private String logId;

	private Private2Activity parentActivity;


	/**
	 * Empty constructor that the fragment framework uses when it recreates the fragment; in that
	 * case the data comes only from the saved arguments.
	 */
	public WhatsappPhoneNumberDoneFragmentTablet() {
	}

	public WhatsappPhoneNumberDoneFragmentTablet(RequestAddWhatsAppNumber requestAddWhatsAppNumber, ResponseAddWhatsAppNumber responseAddWhatsAppNumber) {
		this.requestAddWhatsAppNumber = requestAddWhatsAppNumber;

		this.responseAddWhatsAppNumber = responseAddWhatsAppNumber;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putSerializable(ActivitiesWorkFlow.WHATSAPP_NUMBER_REQUEST_TAG, requestAddWhatsAppNumber);
		arguments.putSerializable(ActivitiesWorkFlow.WHATSAPP_NUMBER_RESPONSE_TAG, responseAddWhatsAppNumber);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading from the arguments instead of relying on the fields works both for a new
		// instance and for one the system rebuilt with the empty constructor.
		requestAddWhatsAppNumber = (RequestAddWhatsAppNumber) getArguments().getSerializable(ActivitiesWorkFlow.WHATSAPP_NUMBER_REQUEST_TAG);
		responseAddWhatsAppNumber = (ResponseAddWhatsAppNumber) getArguments().getSerializable(ActivitiesWorkFlow.WHATSAPP_NUMBER_RESPONSE_TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		viewContainer = inflater.inflate(R.layout.whatsapp_phone_number_done_fragment_layout, container, false);
		buttonConfirm = (Button) viewContainer.findViewById(R.id.buttonConfirm);

		return viewContainer;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The host must be a Private2Activity or this cast throws ClassCastException; the same
		// reference is later passed to privateActivity as its context.
		parentActivity = (Private2Activity) super.getActivity();

		formatConfirmationFields(requestAddWhatsAppNumber, responseAddWhatsAppNumber);

		formatTopMenu();

		buttonConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivitiesWorkFlow.privateActivity(parentActivity);
			}
		});

		ActionBarTitle.setActionBarTitle(parentActivity, getResources().getString(R.string.whatsapp_banking_sub_menu_title), null);

	}

	/**
	 * Same step-three highlighting as the phone screen, except that the two inactive indicators
	 * get dark grey text instead of white.
	 */
	private void formatTopMenu() {

		// first indicator

		TextView v1 = (TextView) viewContainer.findViewById(R.id.firstIndicator);
		v1.setBackgroundDrawable(null);
		v1.setTextColor(getResources().getColor(R.color.text_grey_dark));

		// second indicator

		TextView v2 = (TextView) viewContainer.findViewById(R.id.secondIndicator);
		v2.setBackgroundDrawable(null);
		v2.setTextColor(getResources().getColor(R.color.text_grey_dark));

		// third indicator

		TextView  v3 = (TextView) viewContainer.findViewById(R.id.thirdIndicator);
		v3.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_rounded_corners));	
		v3.setTextColor(getResources().getColor(R.color.white));
	}

	private void formatConfirmationFields(RequestAddWhatsAppNumber request, ResponseAddWhatsAppNumber response) {
		
		// number
		TextView t1 = (TextView) viewContainer.findViewById(R.id.textViewWhatsappNumber);
		t1.setText(request.getPhoneNumber());
	}

}
