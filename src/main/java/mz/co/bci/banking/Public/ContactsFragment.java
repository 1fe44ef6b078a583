/*
 * A fragment that shows contact details fetched by posting a RequestContacts to
 * "json/pub/gen/cont". It shows the non-empty phone numbers in a non-scrolling list, plus the
 * website and an address made of city then street. The spice manager starts in onStart, every
 * onResume sends the request, and onStop cancels the last request and stops the manager. A
 * successful reply with no type fills the views and is passed to ContactsData.addContacts. The
 * host activity must implement OnGoToLocationsListener, and it decides whether the toolbar title
 * or the options menu is set.
 */
package mz.co.bci.banking.Public;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.PhoneNumberEndlessAdapter;
import mz.co.bci.db.ContactsData;
import mz.co.bci.jsonparser.RequestObjects.RequestContacts;
import mz.co.bci.jsonparser.Responseobjs.ResponseContacts;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.widget.NonScrollListView;

public class ContactsFragment extends Fragment implements NonScrollListView.NonScrollListener {

	private final String TAG = "ContactsFragment";

    private View fragmentView;

	/**
	 * Runs between onStart and onStop, so requests sent from onResume find it already started.
	 */
	private final SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	/**
	 * Holds the latest request so that onStop can cancel it; each getContacts call replaces it.
	 */
	private BasePostSpiceRequest<ResponseContacts> spiceRequest;
	private AppCompatActivity appCompatActivity;
	private OnGoToLocationsListener onGoToLocationsListener;

	private NonScrollListView listView;

	public ContactsFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host context must implement OnGoToLocationsListener; any other host fails at attach
		// time with a ClassCastException naming the context.
		try {
			this.onGoToLocationsListener = (OnGoToLocationsListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context + " must implement OnGoToLocationsListener");
		}
	}

	/**
	 * Called from onResume, so the contacts are requested again each time the fragment resumes.
	 */
	private void onActivityCrtd(){
		appCompatActivity = (AppCompatActivity) getActivity();
		getContacts();
	}

	@Override
	public void onPrepareOptionsMenu(@androidx.annotation.NonNull Menu menu) {
		// Assumes the menu holds the language item. This only runs when the options menu is
		// enabled, which onResume does just for hosts other than Private2Activity.
		MenuItem menuItem = menu.findItem(R.id.menu_action_language);
		menuItem.setVisible(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ContactsFragment onCreate");
	}

    private boolean isSmallDisplayScreen() {
        Configuration configuration = getResources().getConfiguration();
        // Both limits must hold. For example, a 360 by 592 dp screen gets the adaptive layout,
        // while 411 by 731 dp gets the regular one.
        return configuration.screenHeightDp <= 616 && configuration.screenWidthDp <= 360;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "ContactsFragment onCreateView");

        // A view kept from an earlier call is detached from its old parent before a new one is
        // inflated in its place.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }

        try {
            if (isSmallDisplayScreen()) {
                fragmentView = inflater.inflate(R.layout.contacts_fragment_layout_adaptive, container, false);

            } else {
                fragmentView = inflater.inflate(R.layout.contacts_fragment_layout, container, false);
            }
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the contacts layout", e);
            throw e;
        }


        if(fragmentView == null){
			return null;
		}

		return fragmentView;
	}

	@Override
	public void onResume() {
		Log.d(TAG, "ContactsFragment onResume");
		super.onResume();

		FragmentActivity activity = getActivity();
		// Inside Private2Activity the toolbar shows the contacts title with the hamburger icon;
		// any other host gets this fragment's options menu instead.
		if (activity instanceof Private2Activity) {
			ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) activity, getResources().getString(R.string.title_tab_contacts), null);
		} else {
			setHasOptionsMenu(true);
		}

		onActivityCrtd();
	}

	@Override
	public void onStart() {
		super.onStart();
		spiceManager.start(getActivity());
		// Reattaches a listener to any pending ResponseContacts request with a null cache key,
		// such as one still running across a stop and start.
		spiceManager.addListenerIfPending(ResponseContacts.class, null, new ContactsRequestListener());
	}

	@Override
	public void onStop() {
		Log.d(TAG, "ContactsFragment onStop");
		if (spiceRequest != null) {
			spiceRequest.cancel();
		}
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onStop();
	}

	/**
	 * Keeps only the non-null, non-empty numbers: ["A", "", null] leaves ["A"]. The adapter is
	 * created only when the list has none, so later replies do not replace the phone numbers
	 * shown. The address is built as city + ", " + street, e.g. "CityA, StreetB", and needs a
	 * non-null city.
	 */
	private void populateFields(ResponseContacts responseContacts){
		List<String> phoneNumberLst = responseContacts.getPhoneLst();

		List<String> modifiedPhoneNumbers = new ArrayList<>();
		phoneNumberLst.forEach(phoneNumber -> {
			if(phoneNumber != null && !phoneNumber.isEmpty()){
				modifiedPhoneNumbers.add(phoneNumber);
			}
		});

		listView = (NonScrollListView) fragmentView.findViewById(R.id.listView);
		listView.setListener(this);

		if (listView.getAdapter() == null) {
			PhoneNumberEndlessAdapter adapter = new PhoneNumberEndlessAdapter(requireActivity(), R.layout.row_phone_number, new ArrayList<>(modifiedPhoneNumbers));
			listView.setAdapter(adapter);
			listView.setDivider(null);
		}

		TextView textViewWebsiteBody = (TextView) fragmentView.findViewById(R.id.textViewWebsiteBody);
		textViewWebsiteBody.setText(responseContacts.getWebSite());

		TextView textViewAddressBody = fragmentView.findViewById(R.id.textViewAddressBody);
		String address = responseContacts.getAddressCity().concat(", ").concat(responseContacts.getAddressStreet());
		textViewAddressBody.setText(address);
	}

	/**
	 * Sends an empty RequestContacts with its retry policy cleared; the reply goes to
	 * ContactsRequestListener.
	 */
	private void getContacts(){
		RequestContacts requestContacts = new RequestContacts();
		spiceRequest = new BasePostSpiceRequest<>(ResponseContacts.class, requestContacts, getParentFragmentManager(), "json/pub/gen/cont");
		spiceRequest.setRetryPolicy(null);
		spiceManager.execute(spiceRequest, new ContactsRequestListener());
	}

	private final class ContactsRequestListener implements RequestListener<ResponseContacts> {
		@Override
		public void onRequestSuccess(ResponseContacts result) {
			onRequestContactsComplete(result);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A failure is only logged; the views keep whatever they showed before.
			Log.e("ContactsFragment", spiceException.getMessage());
		}
	}

	public void onRequestContactsComplete(ResponseContacts result){
		// A reply whose type is set is ignored, so only a reply with a null type reaches the views
		// and ContactsData.
		if(result != null && result.getType() == null){

			populateFields(result);
			ContactsData.addContacts(result);
		}
	}

	/**
	 * Callback from the non-scrolling list; it requests the contacts again. Because the adapter
	 * already exists by then, the phone list on screen stays the same.
	 */
	@Override
	public void loadData() {
		getContacts();
	}

	public interface OnGoToLocationsListener {
		void onGoToLocations(final String city, final String street, final String message);
	}
}
