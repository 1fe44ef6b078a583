/*
 * Lists the customer's secure messages in new ("N") and archived ("R") tabs, fetched page by page
 * from "json/priv/cust/sm". A detail pane beside the list shows the selected message's subject,
 * date, body and reply. The tabs, list, empty view and detail fields are looked up through the
 * hosting activity, so its layout must contain them when onResume runs. Successful replies reach
 * onRequestSecureMessagesComplete through the current request listener; it fills the list, stores
 * the next page key and fills the detail pane, and loadData then pages on with that key. Because
 * the instance is retained across configuration changes, its fields and spice manager persist.
 */
package mz.co.bci.banking.Private.Messages;

import android.graphics.Typeface;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.SecureMessagesEndlessAdapter;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.SecureMessage;
import mz.co.bci.jsonparser.RequestObjects.RequestSecureMessages;
import mz.co.bci.jsonparser.Responseobjs.ResponseSecureMessages;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.TypeFaceProvider;
import mz.co.bci.widget.EndlessListView;

public class MessagesFragmentTablet extends Fragment implements EndlessListView.EndlessListener{

	private String tag = "MessagesFragmentTablet";

	private EndlessListView listview;
	private RadioGroup radioGroup;
	private View noTransactionsView;

	private View fragmentView;

	/**
	 * Key of the next page from the last successful reply; null before any reply and once the
	 * server sends none, which stops loadData from requesting more.
	 */
	private String pageKey = null;
	private SecureMessagesEndlessAdapter listviewAdapter;

	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

	/**
	 * Category for every request, "N" or "R"; tab switches change it and loadData reuses it.
	 */
	private String currentTab = "N";

	/**
	 * Listener of the newest request; replies delivered to an earlier listener are ignored on
	 * success.
	 */
	private SecureMessagesRequestListener currentListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "MessagesFragmentTablet onCreateView");
		// reuse the view kept from a previous creation
		if (fragmentView != null) {
			// A view from an earlier creation may still sit in its old parent, so it is detached
			// before the layout is inflated again.
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null)
				parent.removeView(fragmentView);
		}
		try { 
			fragmentView = inflater.inflate(R.layout.messages_fragment_layout, container,false);
		} catch (InflateException e) {
			Log.e(tag, "Could not inflate the messages layout", e);
			throw e;
		}
		if (fragmentView == null) return null;

		return fragmentView;
	}

	/**
	 * Looks up the tabs, list and empty view through getActivity() rather than fragmentView, so
	 * the activity layout must hold those ids. It registers this fragment for end-of-list
	 * callbacks and requests page one of currentTab only when the list has no adapter.
	 */
	private void onActivityCrtd() 
	{
		radioGroup = (RadioGroup) getActivity().findViewById(R.id.radioGroup);
		RadioButton rb1 = (RadioButton)radioGroup.findViewById(R.id.radioButton1);
		rb1.setText(R.string.messages_new);

		rb1 = (RadioButton)radioGroup.findViewById(R.id.radioButton2);
		rb1.setText(R.string.messages_archived);

		formatRadioButton((RadioButton) getActivity().findViewById(R.id.radioButton1));
		formatRadioButton((RadioButton) getActivity().findViewById(R.id.radioButton2));

		listview = (EndlessListView) getActivity().findViewById(R.id.listViewMessagesNew);
		listview.setListener(this);
		if (listview.getAdapter() == null) 
		{
			getSecureMessages(currentTab, null);
		} 
		noTransactionsView = getActivity().findViewById(R.id.noTransactionsView);
	}

	private void formatRadioButton(RadioButton rb) 
	{
		rb.setTypeface(TypeFaceProvider.getTypeFace(getActivity(), "fonts/Roboto-Bold.ttf"));
		rb.setTextColor(getActivity().getResources().getColor(R.color.integrated_position_table_main));
		rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(tag, "MessagesFragmentTablet onCreate");
		// The application context is used because, with setRetainInstance below, the fragment and
		// this manager can outlive the activity that created them.
		spiceManager.start(getActivity().getApplicationContext());
		currentListener = new SecureMessagesRequestListener();
		spiceManager.addListenerIfPending(ResponseSecureMessages.class, null, currentListener);
		// Retained fragments skip onDestroy on configuration changes, so the spice manager, page
		// key and adapter survive rotation.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_action_new_message) {
			// open the compose dialog
			MessagesComposeDialogFragmentTablet dialogCompose = new MessagesComposeDialogFragmentTablet();
			// The compose dialog is shown through the parent fragment manager under a fixed tag,
			// and the method still returns the superclass result.
			dialogCompose.show(getParentFragmentManager().beginTransaction(),"MessageComposeDialogFragment");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(tag, "MessagesFragmentTablet onResume");
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources().getString(R.string.messages_title), null);
		onActivityCrtd();
	}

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
		// The new-message action is made visible on every menu preparation, with no one-shot flag.
		menu.findItem(R.id.menu_action_new_message).setVisible(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(tag, "MessagesFragmentTablet onPause");
	}

	/**
	 * Installed only after a successful reply and replaced on each one, so tab switches do nothing
	 * until the first page has arrived.
	 */
	private void setRadioGroupCheckedListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()  {
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				RadioButton checkedRadioButton = (RadioButton)getActivity().findViewById(checkedId);
				if (checkedRadioButton == null)
					return;

				if(checkedId ==R.id.radioButton1)
				{
					// view wise
					listview.setAdapter(null);
					if (listviewAdapter != null) listviewAdapter.clear();
					// structure wise
					pageKey = null;
					// Resetting the adapter and page key first sends the reply down the first-page
					// path, so switching from N to R discards the N rows and loads page one of R.
					getSecureMessages("N", pageKey);
					currentTab = "N";
				}
				else if (checkedId ==R.id.radioButton2)
				{
					// view wise
					listview.setAdapter(null);
					if (listviewAdapter != null) listviewAdapter.clear();
					// structure wise
					pageKey = null;
					getSecureMessages("R", pageKey);
					currentTab = "R";
				}
			}
		});
	}

	/**
	 * Posts a RequestSecureMessages for the category and key, with a null key meaning the first
	 * page. A new listener is created per call, so an older request answering late is ignored.
	 */
	private void getSecureMessages(String category, String key) 
	{
		Log.v(tag, "SecureMessagesFragmentTablet getSecureMessages");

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
	 * A null reply, or one with a type set, goes to the error handler. Emptiness is judged by the
	 * adapter's row count, so an empty later page keeps the list and pane and only updates
	 * pageKey.
	 */
	public void onRequestSecureMessagesComplete(final ResponseSecureMessages response) 
	{
		// Refresh the listview
		if (response == null 
				|| response.getType() != null)
		{
			ErrorHandler.handlePrivateError(response, getActivity());
			return;
		}
		setRadioGroupCheckedListener();
		// The detail pane is looked up again on every reply; it is hidden when there is nothing to
		// list and shown otherwise.
		final LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.message_detail_view);
		if (response.getMsgsLst().isEmpty() && (listviewAdapter == null || listviewAdapter.getCount() == 0))
		{

			EmptyViewHelper.showEmptyView(listview, noTransactionsView, getResources().getString(R.string.messages_empty));
			// INVISIBLE keeps the pane's space in the layout while hiding its stale contents.
			layout.setVisibility(View.INVISIBLE);

		} else {

			EmptyViewHelper.hideEmptyView(noTransactionsView, listview);
			layout.setVisibility(View.VISIBLE);

			// A null key here ends paging. For example, page one carries a key, loadData sends it,
			// page two carries none, and further scrolling requests nothing.
			pageKey = response.getPageKey();
			if (listview.getAdapter() == null) {
				listviewAdapter = new SecureMessagesEndlessAdapter(getActivity(), response.getMsgsLst(), 0);
				listview.setAdapter (listviewAdapter);
			} else {
				listview.addNewData(new ArrayList<>(response.getMsgsLst()));
			}

			// The pane is filled from the first message of every non-empty reply, including
			// appended pages, so loading page two shows page two's first message.
			if (!response.getMsgsLst().isEmpty())
				setMessageDetail(response.getMsgsLst().get(0).getMsgSubj(), response.getMsgsLst().get(0).getMsgDate(), 
						response.getMsgsLst().get(0).getMsgBody(), response.getMsgsLst().get(0).getRespBody());

			listview.setOnItemClickListener (new AdapterView.OnItemClickListener ()
			{
				@Override
				public void onItemClick (AdapterView<?> parent, View view, int position, long id)
				{
					// mark the selected item
					listviewAdapter.setSelectedPosition(position);
					// notifyDataSetChanged makes the list redraw its rows so the newly marked
					// position is reflected.
					listviewAdapter.notifyDataSetChanged();
					SecureMessage msg = listviewAdapter.getItem(position);
					setMessageDetail(msg.getMsgSubj(), msg.getMsgDate(), msg.getMsgBody(), msg.getRespBody());
				}
			});
		}
	}

	/**
	 * Writes one message into four TextViews found in the activity layout, setting the subject
	 * bold each time and converting the raw date string for display with FormatterClass.
	 */
	private void setMessageDetail(String subject, String date, String body, String response) 
	{
		TextView subjectView =(TextView) getActivity().findViewById((R.id.subjectMessageDetail));
		TextView bodyView =(TextView) getActivity().findViewById(R.id.contentMessageDetail);
		TextView dateView = (TextView) getActivity().findViewById((R.id.dateTimeMessageDetail));
		TextView responseView = (TextView) getActivity().findViewById((R.id.contentResponseDetail));

		subjectView.setTypeface(null, Typeface.BOLD);
		subjectView.setText(subject);
		dateView.setText(FormatterClass.formatDateTimeToDisplay(date));
		bodyView.setText(body);
		responseView.setText(response);
	}

	@Override
	public void onDestroy() {
		// shouldStop runs only when the manager was started, matching the start in onCreate.
		if (spiceManager.isStarted())
			spiceManager.shouldStop();
		super.onDestroy();
	}
	private final class SecureMessagesRequestListener implements RequestProgressListener, RequestListener<ResponseSecureMessages> {

		@Override
		public void onRequestSuccess(ResponseSecureMessages response) {
			// Ignores replies to superseded requests, such as the previous tab's page after a
			// switch.
			if (this != currentListener)
				return;
			onRequestSecureMessagesComplete(response);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Failures are reported for every request, passing this fragment rather than its
			// activity to the error handler.
			ErrorHandler.handlePrivateError(null, MessagesFragmentTablet.this, spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			// Passes each progress update, with this fragment, to the shared loading handler.
			LoadingFragmentHandler.handleProgress(progress, MessagesFragmentTablet.this);
		}
	}
}
