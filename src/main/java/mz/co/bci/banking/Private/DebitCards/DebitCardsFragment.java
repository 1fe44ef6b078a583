/*
 * Shows the customer's debit cards. Each time the fragment resumes, it sets the toolbar title,
 * labels the statements row and posts a card-list request through a RoboSpice manager tied to the
 * fragment's lifetime. The inner listener fills a spinner from the host activity's layout with the
 * returned cards. Picking a card fills the detail text views and points the statements row at that
 * card. A failure, an error response or an empty list replaces the content with a full-screen "no
 * debit cards" view, built from the inflater and container saved in onCreateView.
 */
package mz.co.bci.banking.Private.DebitCards;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.DebitCardsSpinnerAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.DebitCardDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestDebitCardsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseDebitCardsList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;

public class DebitCardsFragment extends Fragment {
	

	protected String tag  = "DebitCardsFragment";
	private View fragmentView; 
	private Spinner spinnerDebitAccountChooser;
	/**
	 * Started in onCreate and stopped in onDestroy, so requests follow the fragment's lifetime
	 * rather than its view's.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	private LayoutInflater inflater;
	private ViewGroup container;
	/**
	 * Runs from onResume, so the bottom menu is relabelled and the card list is fetched again on
	 * every resume, not just once.
	 */
	private void onActivityCrtd(){
		formatBottomMenu();
		getDebitCardsList();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "DebitCardsFragment onCreate");
		// The manager must be started before listeners are attached. The next line reattaches a
		// fresh listener to any card-list request still pending from an earlier instance, so its
		// result is not lost.
		spiceManager.start(getActivity());
		spiceManager.addListenerIfPending(ResponseDebitCardsList.class, null, new DebitCardsListRequestListener());

		// Required for onPrepareOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
			Log.d(tag, "DebitCardsFragment onCreateView");
			// Kept so the request listener can later inflate the full-screen empty view into the
			// same container.
			this.inflater = inflater;
        	this.container = container;
		    // A view left from an earlier onCreateView is detached from its old parent before the
		    // field is replaced by a new inflation.
		    if (fragmentView != null) {
                ViewGroup parent = (ViewGroup) fragmentView.getParent();
                if (parent != null)
                    parent.removeView(fragmentView);
		    }
		    try {
		    	// attachToRoot is false because the fragment manager adds the returned view to the
		    	// container itself.
		    	fragmentView = inflater.inflate(R.layout.debit_cards_fragment_layout, container, false);
		    } catch (InflateException e) {
		    	Log.e(tag, "Could not inflate the debit cards layout", e);
		    	throw e;
		    }
		return (fragmentView == null) ? null : fragmentView;
	}
	
	
	@Override
	public void onResume() {
		Log.d(tag, "DebitCardsFragment onResume");
		super.onResume();
		ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources().getString(R.string.debit_cards_title), null);
		ActivitiesWorkFlow.fragmentTitle = getString(R.string.debit_cards_title);
		// The spinner is looked up in the activity's views, not in fragmentView, so the host
		// activity's layout must contain it. It is fetched again on every resume.
		spinnerDebitAccountChooser = (Spinner) getActivity().findViewById(R.id.spinnerDebitAccountChooser);
		onActivityCrtd();
	}
	
	private void formatBottomMenu() {
	
		// The statements row reuses a bottom-menu layout. Its arrow and lateral view are hidden
		// only when present, hence the null checks.
		LinearLayout statementsMenu = ((LinearLayout)fragmentView.findViewById(R.id.linearLayoutDebitCardsStatements));
		TextView statementsMenuItemText = (TextView)statementsMenu.findViewById(R.id.bottomMenuText);
		statementsMenuItemText.setText(getResources().getString(R.string.current_accounts_statements));
		ImageView arrow = (ImageView)statementsMenu.findViewById(R.id.bottomMenuImage);
		if (arrow!=null)
			arrow.setVisibility(View.GONE);
		View lateralView = statementsMenu.findViewById(R.id.lateral_view);
		if (lateralView != null)
			lateralView.setVisibility(View.GONE);
	}
	
	private void getDebitCardsList() {
		Class<ResponseDebitCardsList> clazz = ResponseDebitCardsList.class;
		RequestDebitCardsList requestBody = new RequestDebitCardsList();
		// Posts an empty RequestDebitCardsList to the card-list path and expects a
		// ResponseDebitCardsList back.
		BasePostSpiceRequest<ResponseDebitCardsList> debitCardsListRequest = new BasePostSpiceRequest<ResponseDebitCardsList>(clazz, requestBody, getParentFragmentManager(),
	               "json/priv/cust/dcardl");
		// With a null retry policy, RoboSpice reports a failed call to the listener without
		// retrying it.
		debitCardsListRequest.setRetryPolicy(null);
		// Each call uses a new listener instance, and the outcome arrives on
		// DebitCardsListRequestListener.
		spiceManager.execute(debitCardsListRequest, new DebitCardsListRequestListener());
	}
	
	@Override
	public void onDestroy() {
		// shouldStop is called only on a started manager. It unbinds the manager from the spice
		// service.
		if (spiceManager.isStarted()) 
	        	spiceManager.shouldStop();
		super.onDestroy();
	}
	
	@Override
    public void onPrepareOptionsMenu(Menu menu){
        // Hides the new-message action on this screen. The menu must contain that item, or
        // findItem returns null.
        menu.findItem(R.id.menu_action_new_message).setVisible(false);
    }



	/**
	 * Acts as both the result listener and the progress listener. Progress updates are forwarded
	 * to LoadingFragmentHandler for this fragment.
	 */
	private final class DebitCardsListRequestListener implements RequestProgressListener, RequestListener<ResponseDebitCardsList>{

		@Override
		public void onRequestSuccess(ResponseDebitCardsList responseObject) {
			onRequestDebitCardsListComplete(responseObject);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// On a transport or parse failure, the empty view replaces the content first, and then
			// the exception is passed to the private-area error handler.
			EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,container,fragmentView,fragmentView.getResources().getString(R.string.no_debit_cards));
			ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
		}
		
		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,DebitCardsFragment.this);
		}
		
		/**
		 * Replaces the row's click listener on every selection, so a click always opens the
		 * statements of the most recently selected card. The class-name string, for example "class
		 * mz.co.bci.banking.Private.DebitCards.DebitCardsFragment", tells the next screen where it
		 * was opened from.
		 */
		private void formatStatementsButton(final DebitCardDetail debitCardDetail){
			LinearLayout statementsBtn = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutDebitCardsStatements);
			statementsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
	            public void onClick(View v) {
					Log.d(tag, "formatStatementsButton clicked");
	 				Intent intent = new Intent(getActivity(), DebitCardsStatementsFragment.class);
	 				intent.putExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG, debitCardDetail);
	 				intent.putExtra(ActivitiesWorkFlow.FRAGMENT_IDENTIFIER_TAG, DebitCardsFragment.class.toString());
	 				getActivity().startActivity(intent);
	            }
			});
		}
		
		private void formatAccountChooser(final ResponseDebitCardsList response ){
			// The adapter and the selection listener both index response.getCardLst(), so spinner
			// position n always maps to the nth card in that list.
			spinnerDebitAccountChooser.setAdapter(new DebitCardsSpinnerAdapter(getActivity(),R.layout.row_spinner_account_chooser,response.getCardLst()));
			spinnerDebitAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					// Selecting position 1, for example, reads card 1's name and account number
					// (shown grouped by three). It also reads the card's issue date and expiration
					// year-month.
					String cardName = response.getCardLst().get(position).getCardName1();
			        String debitCardNumber = response.getCardLst().get(position).getCurrAccNum();
					String emissionDate = FormatterClass.formatDateToDisplay(response.getCardLst().get(position).getIssueDate());
					String expirationDate = FormatterClass.formatCardExpirationDateToDisplay(response.getCardLst().get(position).getExpirationYM());
					((TextView)fragmentView.findViewById(R.id.debitCardNameValue)).setText(cardName);
					((TextView)fragmentView.findViewById(R.id.debitCardNumberValue)).setText(FormatterClass.formatNumberToGroupBy3(debitCardNumber));
					((TextView)fragmentView.findViewById(R.id.debitCardEmissionDateValue)).setText(emissionDate);
					((TextView)fragmentView.findViewById(R.id.debitCardExpiryDateValue)).setText(expirationDate);
					// Re-points the statements row at the card just selected.
					formatStatementsButton(response.getCardLst().get(position));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		
		private void onRequestDebitCardsListComplete(ResponseDebitCardsList reponseDebitCardsListObj ){
			// A response whose type is null counts as success. A null response, or one with any
			// non-null type, takes the error branch and gets both the empty view and the error
			// handler.
			if ( reponseDebitCardsListObj != null && reponseDebitCardsListObj.getType() == null ){
				// A successful response with a null or empty card list shows only the empty view,
				// without calling the error handler.
				if (reponseDebitCardsListObj.getCardLst() != null && !reponseDebitCardsListObj.getCardLst().isEmpty()){
					formatAccountChooser(reponseDebitCardsListObj);
				} else {
					EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,container,fragmentView,fragmentView.getResources().getString(R.string.no_debit_cards));
				}
			} else {
				EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,container,fragmentView,fragmentView.getResources().getString(R.string.no_debit_cards));
				ErrorHandler.handlePrivateError(reponseDebitCardsListObj, getActivity());
			}
		}
	}
}
