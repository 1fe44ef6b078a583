/*
 * Shows the customer's secure messages as a paged list with two tabs, new ("N") and archived
 * ("R"), fetched from the "json/priv/cust/sm" endpoint through a RoboSpice manager that onCreate
 * starts. Each onResume wires the inflated views and requests the first page when the list has no
 * adapter. The current request listener passes successful replies to
 * onRequestSecureMessagesComplete, which builds or extends the adapter and stores the server's
 * page key. Reaching the end of the list calls loadData, which asks for the next page with that
 * key until the server stops returning one. The fields pageKey, currentTab, listviewAdapter and
 * currentListener carry this state between requests, and switching tabs resets the adapter and key
 * before a new first-page request.
 */
package mz.co.bci.banking.Private.Messages;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.io.Serializable;
import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.SecureMessagesEndlessAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.SecureMessage;
import mz.co.bci.jsonparser.RequestObjects.RequestSecureMessages;
import mz.co.bci.jsonparser.Responseobjs.ResponseSecureMessages;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.widget.EndlessListView;

public class MessagesFragment extends NavHostFragment implements EndlessListView.EndlessListener{

	private String tag = "MessagesFragment";

	private EndlessListView listview;
	private RadioGroup radioGroup;
	private View noTransactionsView;

	private View fragmentView;

	/**
	 * Key of the next page from the last successful reply; null before the first reply and once
	 * the server sends none, which turns loadData into a no-op.
	 */
	private String pageKey = null;
	private SecureMessagesEndlessAdapter listviewAdapter;

	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

	/**
	 * Category sent with every request, "N" for the new tab and "R" for the archived tab; loadData
	 * reuses it for later pages.
	 */
	private String currentTab = "N";

	/**
	 * Listener of the most recent request; every getSecureMessages call replaces it, and
	 * onRequestSuccess drops replies delivered to any other instance.
	 */
	private SecureMessagesRequestListener currentListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "MessagesFragment onCreateView");
		// reuse the view kept from a previous creation
		if (fragmentView != null) {
			// A view from an earlier creation may still be attached to its old parent, so it is
			// detached before a new layout is inflated.
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null)
				parent.removeView(fragmentView);
		}
		try { 
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			fragmentView = inflater.inflate(R.layout.messages_fragment_layout, container,false);
		} catch (InflateException e) {
			Log.e(tag, "Could not inflate the messages layout", e);
			throw e;
		}
		if (fragmentView == null) return null;

		return fragmentView;
	}

	/**
	 * Runs from every onResume, so it needs the fragmentView set by onCreateView. It labels and
	 * styles both tabs, registers this fragment for end-of-list callbacks and requests the first
	 * page of currentTab only when the list has no adapter yet.
	 */
	private void onActivityCrtd() 
	{
		Log.d(tag, "MessagesFragment onActivityCreated");
		radioGroup = (RadioGroup) fragmentView.findViewById(R.id.message_radioGroup);
		RadioButton rb1 = (RadioButton)radioGroup.findViewById(R.id.message_radioButton1);
		rb1.setText(R.string.messages_new);

		rb1 = (RadioButton)radioGroup.findViewById(R.id.message_radioButton2);
		rb1.setText(R.string.messages_archived);

		formatRadioButton((RadioButton) fragmentView.findViewById(R.id.message_radioButton1));
		formatRadioButton((RadioButton) fragmentView.findViewById(R.id.message_radioButton2));

		listview = (EndlessListView) fragmentView.findViewById(R.id.listViewMessagesNew);
		listview.setListener(this);
		if (listview.getAdapter() == null) 
		{
			getSecureMessages(currentTab, null);
		} 
		noTransactionsView = fragmentView.findViewById(R.id.noTransactionsView);
	}

	private void formatRadioButton(RadioButton rb) {
		rb.setTextColor(getResources().getColor(R.color.white));
		rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(tag, "MessagesFragment onCreate");
		spiceManager.start(getActivity());
		currentListener = new SecureMessagesRequestListener();
		// Reattaches this listener to a request for the same response type that is still pending,
		// if there is one.
		spiceManager.addListenerIfPending(ResponseSecureMessages.class, null, currentListener);

		// Makes the new-message action visible on the next onPrepareOptionsMenu, which resets the
		// flag to false after reading it.
		ActivitiesWorkFlow.isMessageIconVisible = true;
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_action_new_message) {
			Intent newIntent = new Intent(getActivity(), MessagesComposeFragment.class);
			startActivity(newIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(tag, "MessagesFragment onResume");
		ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity)requireActivity(), getResources().getString(R.string.messages_title), null);
		onActivityCrtd();
	}

	/**
	 * Called by EndlessListView when the user reaches the end of the list; it shows the loading
	 * footer and requests the next page of the current tab.
	 */
	@Override
	public void loadData() 
	{
		Log.d(tag, "LoadData");
		// only load another page while the server returned a page key
		if (pageKey != null) {
			listview.setLoadingView(R.layout.loading_layout);
			getSecureMessages(currentTab, pageKey);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The new-message item shows only on the menu pass after onCreate or a tab switch, because
		// the flag is cleared right after it is read.
		menu.findItem(R.id.menu_action_new_message).setVisible(ActivitiesWorkFlow.isMessageIconVisible);
		menu.findItem(R.id.menu_action_filters).setVisible(false);
		ActivitiesWorkFlow.isMessageIconVisible = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(tag, "MessagesFragment onPause");
	}

	/**
	 * Installed only from onRequestSecureMessagesComplete and replaced on every successful reply,
	 * so tab changes made before the first successful reply fetch nothing.
	 */
	private void setRadioGroupCheckedListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()  {
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				RadioButton checkedRadioButton = (RadioButton)fragmentView.findViewById(checkedId);
				if (checkedRadioButton == null)
					return;

				if(checkedId ==R.id.message_radioButton1)
				{
					// view wise
					listview.setAdapter(null);
					if (listviewAdapter != null) listviewAdapter.clear();
					// structure wise
					pageKey = null;
					// Clearing the adapter and page key first sends the reply down the first-page
					// path that creates a fresh adapter; for example, switching from N to R
					// discards the N rows and loads page one of R.
					getSecureMessages("N", pageKey);
					currentTab = "N";
					ActivitiesWorkFlow.isMessageIconVisible = true;
				}
				else if (checkedId ==R.id.message_radioButton2)
				{
					// view wise
					listview.setAdapter(null);
					if (listviewAdapter != null) listviewAdapter.clear();
					// structure wise
					pageKey = null;
					getSecureMessages("R", pageKey);
					currentTab = "R";
					ActivitiesWorkFlow.isMessageIconVisible = true;
				}
			}
		});
	}

	/**
	 * Posts a RequestSecureMessages for the category and key, where a null key asks for the first
	 * page. A fresh listener is installed on each call, so a reply to an older request that
	 * arrives later is ignored.
	 */
	private void getSecureMessages(String category, String key) 
	{
		Log.v(tag, "SecureMessagesFragment getSecureMessages");

		BasePostSpiceRequest request = new BasePostSpiceRequest<>(
				ResponseSecureMessages.class, 
				new RequestSecureMessages(category, key),
				getParentFragmentManager(),
				"json/priv/cust/sm");

		request.setRetryPolicy(null); // not allow retries for this request

		currentListener = new SecureMessagesRequestListener();
		spiceManager.execute(request, currentListener);
	}

	/**
	 * A null reply, or one with a type set, goes to the error handler. The empty view appears only
	 * when the reply has no messages and no adapter is attached; a later empty page leaves the
	 * list as it is but still updates pageKey.
	 */
	public void onRequestSecureMessagesComplete(final ResponseSecureMessages response) 
	{
		// Refresh the listview
		if (response == null || response.getType() != null)
		{
			ErrorHandler.handlePrivateError(response, getActivity());
			return;
		}
		setRadioGroupCheckedListener();
		if (response.getMsgsLst().isEmpty() && (listviewAdapter == null || listview.getAdapter()== null))
		{
			EmptyViewHelper.showEmptyView(listview, noTransactionsView, getResources().getString(R.string.messages_empty));
		} else {

			EmptyViewHelper.hideEmptyView(noTransactionsView, listview);

			// A null key here ends paging. For example, page one arrives with a key, loadData
			// sends that key, page two arrives without one, and later scrolls request nothing.
			pageKey = response.getPageKey();
			if (listview.getAdapter() == null) {
				listviewAdapter = new SecureMessagesEndlessAdapter(getActivity(), response.getMsgsLst());
				listview.setAdapter (listviewAdapter);
			} else {
				// Later pages are appended to the existing adapter as a copy of the reply's list.
				listview.addNewData(new ArrayList<>(response.getMsgsLst()));
			}

			listview.setOnItemClickListener (new AdapterView.OnItemClickListener ()
			{
				@Override
				public void onItemClick (AdapterView<?> parent, View view, int position, long id)
				{
					// get the selected item
					SecureMessage msg = (SecureMessage) parent.getItemAtPosition(position);
					// The selected message travels to the next screen as a Serializable extra, so
					// the cast throws unless SecureMessage is serializable.
					Intent myIntent = new Intent(getActivity(), MessagesDetailFragment.class);
					myIntent.putExtra(ActivitiesWorkFlow.MESSAGE_DETAIL_TAG,(Serializable)msg);
					startActivity(myIntent);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// shouldStop runs only when the manager was started, matching the start call in onCreate.
		if (spiceManager.isStarted())
			spiceManager.shouldStop();
		super.onDestroy();
	}
	private final class SecureMessagesRequestListener implements RequestProgressListener, RequestListener<ResponseSecureMessages> {

		@Override
		public void onRequestSuccess(ResponseSecureMessages response) {
			// Drops replies to requests superseded by a later getSecureMessages call, such as the
			// previous tab's page after a tab switch.
			if (this != currentListener)
				return;
			onRequestSecureMessagesComplete(response);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Every failure is reported, whichever request it belongs to.
			ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			// Passes each progress update, with this fragment, to the shared loading handler.
			LoadingFragmentHandler.handleProgress(progress, MessagesFragment.this);
		}
	}
}
