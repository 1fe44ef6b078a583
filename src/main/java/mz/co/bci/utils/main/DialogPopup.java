/*
 * Shows Material alert dialogs with orange-tinted titles for errors, plain messages and redirects,
 * and can end the session. Several variants send the close button or any dismissal to doLogout,
 * which posts a logout request through the RoboSpice manager. On success and on failure alike,
 * that request clears the stored user and opens the public activity. The two-argument constructor
 * starts the manager, or doLogout starts it when needed. Most variants call destroySpiceManager
 * before showing, so a logout fired later starts the manager again. The activity field is what
 * gets finished and what the app navigates from after logout.
 */
package mz.co.bci.utils.main;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.RequestObjects.RequestLogout;
import mz.co.bci.jsonparser.Responseobjs.ResponseLogout;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

public class DialogPopup
{
	/**
	 * The two-argument constructor starts this manager; otherwise it stays unstarted until a
	 * logout starts it.
	 */
	private SpiceManager spiceRequestManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	private PersistentData data = PersistentData.getSingleton();
	/**
	 * Activity used for finishing, signing off and logout navigation, and as the builder context
	 * in showDialogThenRedirect and the three-argument showDialog.
	 */
	private FragmentActivity context;
	/**
	 * Passed to the logout request; only the two-argument constructor sets it, so it is null for
	 * instances built with the activity alone.
	 */
	private FragmentManager mngr;


	public DialogPopup(FragmentActivity context)
	{
		this.context = context;
	}

	public DialogPopup (FragmentActivity context, FragmentManager mngr)
	{
		this.context = context;
		this.mngr = mngr;
		// Starting here against the activity lets a logout request run without relying on the
		// on-demand start in doLogout.
		spiceRequestManager.start(this.context);
	}

	private void destroySpiceManager ()
	{
		// Only a started manager is asked to stop; doLogout checks isStarted again and starts it
		// when needed.
		if(spiceRequestManager.isStarted())
			spiceRequestManager.shouldStop();
	}

	private void showDialog(final AlertDialog dialog, final boolean showDialog)
	{
		// The no-argument Handler uses the calling thread's looper, so the show or dismiss runs on
		// that thread about 100 ms later.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (showDialog)
					dialog.show();
				else
					dialog.dismiss();
			}
		}, 100);
	}

	public void showError(String msg, final Context context) {
		final AlertDialog theAlertDialog = new MaterialAlertDialogBuilder(context)
				.setTitle(getTitle(context.getResources().getString(R.string.error), context))
				.setMessage(msg)
				.setPositiveButton(context.getResources().getText(R.string.close), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							// Cancelling just closes the dialog, with no logout or navigation.
							dialogInterface.cancel();
						}
					})
				.create();
		destroySpiceManager();
		theAlertDialog.show();
	}

	public void dialogError(String errorMessage, final Context context){
		  final AlertDialog theAlertDialog = new MaterialAlertDialogBuilder(context)
				  .setTitle(getTitle(context.getResources().getString(R.string.error), context))
				  .setMessage(errorMessage)
				  .setPositiveButton(context.getResources().getText(R.string.close), new DialogInterface.OnClickListener()
					  {
						  @Override
						  public void onClick(DialogInterface dialogInterface, int i)
						  {
						  	  // Closing this dialog always ends the session through the logout
						  	  // request.
						  	  doLogout();
						  }
					  })
				  .create();
		  destroySpiceManager();
		  theAlertDialog.show();
	 }

	public void dialogException (Context context, String errorMessage)
	{
		final AlertDialog alert = new MaterialAlertDialogBuilder(context)
				.setTitle(getTitle(context.getString(R.string.error), context))
				.setMessage(errorMessage)
				.setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Finishes the activity held in the field, not the context passed in.
						DialogPopup.this.context.finish();
					}
				}).create();

		destroySpiceManager();
		alert.show();
	}

	public void dialogSimpleException (Context context, String errorMessage)
	{
		final AlertDialog alert = new MaterialAlertDialogBuilder(context)
				.setTitle(getTitle(context.getString(R.string.error), context))
				.setMessage(errorMessage)
				.setPositiveButton(context.getString(R.string.close), (dialog, id) -> {
				}).create();

		// Unlike the other error dialogs, this leaves the request manager running, and Close only
		// closes.
		alert.show();
	}

	public void dialogError(Context context, String errorMessage, boolean logout){
		MaterialAlertDialogBuilder fuss = new MaterialAlertDialogBuilder(context)
				.setTitle(getTitle(context.getResources().getString(R.string.error), context))
				.setMessage(errorMessage)
				.setPositiveButton(context.getResources().getText(R.string.close), (dialog, id) -> {
					// Clicking the button also dismisses the dialog, so the dismiss listener is
					// removed first to keep doLogout from running twice.
					if (logout)
					{
						((AlertDialog) dialog).setOnDismissListener(null);
						doLogout();
					}
				});
		// With logout set, closing by back press or outside touch logs out as well.
		if(logout)
			fuss.setOnDismissListener(dialog -> {
				doLogout();
			});
		destroySpiceManager();
		fuss.create().show();
	}
	
	/**
	 * Clears the user and opens the public activity locally, without calling the server.
	 */
	public void signOff(){
		data.setUser(null);
		ActivitiesWorkFlow.publicActivity(context);
	}

	public void showDialogThenRedirect(Context context, String errorMessage, String title){
		// A null title falls back to the error string, since getTitle reads the title's length.
		if (title == null)
			title = context.getResources().getString(R.string.error);
		// The dialog is built on the activity field, while strings and navigation use the argument
		// context.
		AlertDialog.Builder fuss = new MaterialAlertDialogBuilder(DialogPopup.this.context)
				.setTitle(getTitle(title, context))
				.setMessage(errorMessage)
				.setPositiveButton(context.getResources().getText(R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						((AlertDialog) dialogInterface).setOnDismissListener(null);
						// The dismiss listener is removed just above, so a click navigates once
						// rather than again on dismissal.
						ActivitiesWorkFlow.privateActivity(context);
					}
				});
			fuss.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss (DialogInterface dialogInterface)
				{
					// Any other dismissal, such as back press, navigates the same way.
					ActivitiesWorkFlow.privateActivity(context);
				}
			});
		fuss.create().show();
	}

	public void showDialog(Context context, String errorMessage, String title){
		if (title == null)
			title = context.getResources().getString(R.string.error);
		MaterialAlertDialogBuilder fuss = new MaterialAlertDialogBuilder(DialogPopup.this.context)
				.setTitle(getTitle(title, context))
				.setMessage(errorMessage)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
				});
		fuss.create().show();
	}

	public void dialogMessage(final Context context, String errorMessage, String title, final boolean logout){
		if (title == null)
			title = context.getResources().getString(R.string.error);
		AlertDialog.Builder fuss = new MaterialAlertDialogBuilder(context)
				 .setTitle(getTitle(title, context))
				  .setMessage(errorMessage)
				  .setPositiveButton(context.getResources().getText(R.string.close), new DialogInterface.OnClickListener()
					  {
						  @Override
						  public void onClick(DialogInterface dialogInterface, int i)
						  {
							  ((AlertDialog) dialogInterface).setOnDismissListener(null);
							  // Close logs out whatever the flag says; the flag only adds logout
							  // on other dismissals.
							  doLogout();
						  }
					  });
		  	if(logout)
			fuss.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					doLogout();
				}
			});
		  destroySpiceManager();
		  fuss.create().show();
	 }

	public void showDialog(Context context, String errorMessage, String title, final boolean logout){
		if (title == null)
			title = context.getResources().getString(R.string.error);
		AlertDialog.Builder fuss = new MaterialAlertDialogBuilder(context)
				 .setTitle(getTitle(title, context))
				  .setMessage(errorMessage)
				  .setPositiveButton(context.getResources().getText(R.string.close), new DialogInterface.OnClickListener()
					  {
						  @Override
						  public void onClick(DialogInterface dialogInterface, int i)
						  {
							  // Without logout the button only dismisses; with it, it logs out
							  // once, in the same way as dialogError.
							  if(logout)
							  {
								  ((AlertDialog) dialogInterface).setOnDismissListener(null);
								  doLogout();
							  }
							  else if(dialogInterface != null)
								  dialogInterface.dismiss();
						  }
					  });
		  	if(logout)
			fuss.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					doLogout();
				}
			});
		  destroySpiceManager();
		  fuss.create().show();
	 }



	 private void doLogout(){
	  	RequestLogout requestObj = new RequestLogout();
	  	BasePostSpiceRequest<ResponseLogout> request = new BasePostSpiceRequest<>(ResponseLogout.class,
	                requestObj, mngr, "json/priv/cust/lout");
	  	// With no retry policy, a failed logout goes straight to onRequestFailure.
	  	request.setRetryPolicy(null);
	  	// A dialog may have stopped the manager, or the one-argument constructor never started it,
	  	// so it is started here when needed.
	  	if(!spiceRequestManager.isStarted())
	  		spiceRequestManager.start(context);
	  	spiceRequestManager.execute(request, new LogoutSpiceRequestListener());
	  }

	/**
	 * Both outcomes clear the stored user and open the public activity, so a failed server logout
	 * still signs the user out locally.
	 */
	private final class LogoutSpiceRequestListener implements
			RequestProgressListener, RequestListener<ResponseLogout> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			data.setUser(null);
			ActivitiesWorkFlow.publicActivity(context);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			// Progress updates are passed to the loading fragment handler for the activity.
			LoadingFragmentHandler.handleProgress(progress, context);
		}

		@Override
		public void onRequestSuccess(final ResponseLogout result) {
			data.setUser(null);
			ActivitiesWorkFlow.publicActivity(context);
		}

	}
	
	private static SpannableStringBuilder getTitle(String title, Context context) {
		ForegroundColorSpan span = new ForegroundColorSpan(context.getColor(R.color.bci_orange));
		SpannableStringBuilder text = new SpannableStringBuilder(title);
		// The span covers the whole title, e.g. 0 to 5 for a five-letter title; exclusive bounds
		// keep text added at either end uncoloured.
		text.setSpan(span, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

}
